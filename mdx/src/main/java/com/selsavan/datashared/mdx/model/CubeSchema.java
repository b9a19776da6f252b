package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * The cube a statement is translated against: the hierarchies of its dimensions, and the hierarchy
 * of its measures dimension, whose members are the measures. Names are matched ignoring case, as
 * TM1 does. In MDX an object is written by its id when it has one (a unique name such as
 * [Region].[Region]), otherwise from its name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CubeSchema extends CubeObject {
    private List<Hierarchy> hierarchies;
    private Hierarchy measures;

    /**
     * Leaves every field null, for deserialization.
     */
    public CubeSchema() {
        super(CubeObjectType.CUBE);
    }

    public CubeSchema(String id, String name, List<Hierarchy> hierarchies, Hierarchy measures) {
        super(id, name, CubeObjectType.CUBE);
        this.hierarchies = hierarchies;
        this.measures = measures;
    }

    public List<Hierarchy> getHierarchies() {
        return hierarchies;
    }

    public void setHierarchies(List<Hierarchy> hierarchies) {
        this.hierarchies = hierarchies;
    }

    public Hierarchy getMeasures() {
        return measures;
    }

    public void setMeasures(Hierarchy measures) {
        this.measures = measures;
    }

    /**
     * The dimension hierarchy of that name, or null.
     */
    public Hierarchy findHierarchy(String name) {
        if (hierarchies != null) {
            for (Hierarchy hierarchy : hierarchies) {
                if (name.equalsIgnoreCase(hierarchy.getName())) {
                    return hierarchy;
                }
            }
        }
        return null;
    }

    /**
     * The measure of that name, or null.
     */
    public Member findMeasure(String name) {
        return measures == null ? null : findMember(measures, name);
    }

    /**
     * The member whose key or name is the given name, or null (also when the hierarchy lists no
     * members).
     */
    public static Member findMember(Hierarchy hierarchy, String name) {
        Map<String, Member> members = hierarchy.getMembers();
        if (members != null) {
            for (Map.Entry<String, Member> entry : members.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey()) || name.equalsIgnoreCase(entry.getValue().getName())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CubeSchema that = (CubeSchema) o;
        return Objects.equals(hierarchies, that.hierarchies) && Objects.equals(measures, that.measures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), hierarchies, measures);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", CubeSchema.class.getSimpleName() + "[", "]")
                .add("id='" + getId() + "'")
                .add("name='" + getName() + "'")
                .add("hierarchies=" + hierarchies)
                .add("measures=" + measures)
                .toString();
    }
}
