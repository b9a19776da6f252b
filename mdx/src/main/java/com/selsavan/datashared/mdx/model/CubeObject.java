/*
 * Base of the cube model. The id and name are mutable, and the kind is fixed when a subclass
 * constructs it. Equality and hash cover id, name and kind, and also require the exact same
 * runtime class. With Jackson, null fields are left out when writing, and unknown properties are
 * ignored when reading.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * What every object of a cube has: an id, a name and its kind. The kind is fixed by the subclass.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CubeObject {
    private String id;
    private String name;
    private final CubeObjectType type;

    protected CubeObject(CubeObjectType type) {
        this.type = type;
    }

    protected CubeObject(String id, String name, CubeObjectType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CubeObjectType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof keeps a subclass instance from ever
        // equaling its parent, even with the same id, name and kind.
        if (o == null || getClass() != o.getClass()) return false;
        CubeObject that = (CubeObject) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, type);
    }

    @Override
    public String toString() {
        // The kind is left out; the class name in the prefix already shows it.
        return new StringJoiner(", ", getClass().getSimpleName() + "[", "]")
                .add("id='" + id + "'")
                .add("name='" + name + "'")
                .toString();
    }
}
