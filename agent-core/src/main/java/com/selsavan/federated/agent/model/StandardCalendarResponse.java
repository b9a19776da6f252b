package com.selsavan.federated.agent.model;

import java.util.List;

/**
 * The quoted, qualified names of the tables named standardcalendar.
 */
public class StandardCalendarResponse {

    private List<String> candidates;

    public StandardCalendarResponse() {
    }

    public StandardCalendarResponse(List<String> candidates) {
        this.candidates = candidates;
    }

    public List<String> getCandidates() {
        return candidates;
    }
}
