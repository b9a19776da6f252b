/*
 * Fixes the MEMBER kind. CubeSchema.findMember finds it by its map key or its name, ignoring case.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A member (element) of a hierarchy.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member extends CubeObject {
    public Member() {
        super(CubeObjectType.MEMBER);
    }
}
