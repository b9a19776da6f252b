/*
 * Fixes the LEVEL kind and holds only the inherited id and name, which stay null until their
 * setters run.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A level of a hierarchy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Level extends CubeObject {
    public Level() {
        super(CubeObjectType.LEVEL);
    }
}
