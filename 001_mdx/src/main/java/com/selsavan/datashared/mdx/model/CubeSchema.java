package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The cube a statement is translated against.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CubeSchema extends CubeObject {
    public CubeSchema() {
        super(CubeObjectType.CUBE);
    }
}
