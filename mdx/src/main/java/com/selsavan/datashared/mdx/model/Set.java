/*
 * Fixes the SET kind and holds only the inherited id and name, which stay null until their setters
 * run.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A named set (subset) of a hierarchy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Set extends CubeObject {
    public Set() {
        super(CubeObjectType.SET);
    }
}
