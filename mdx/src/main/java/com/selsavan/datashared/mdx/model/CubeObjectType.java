/*
 * The kinds that a CubeObject subclass fixes when it constructs its base.
 */
package com.selsavan.datashared.mdx.model;

public enum CubeObjectType {
    CUBE,
    HIERARCHY,
    LEVEL,
    MEMBER,
    SET
}
