package com.selsavan.federated.agent.adapter.jdbc.crossdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CrossdataAdapterTest {

    /** The host checked against the private-address rule and the whitelist, from the example URL form. */
    @Test
    void hostAndPortComeFromTheExampleUrlForm() {
        Map<String, String> configurations = Map.of("url", "jdbc:crossdata://Server=db.example.com:13422");
        CrossdataAdapter adapter = new CrossdataAdapter();

        assertEquals("db.example.com", adapter.extractHostnameFromConfig(configurations));
        assertEquals(13422, adapter.extractPortFromConfig(configurations));
    }
}
