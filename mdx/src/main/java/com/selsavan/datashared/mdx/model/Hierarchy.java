/*
 * Models one hierarchy of a cube as a mutable bean: levels, sets, members keyed by string, a map
 * from string keys to lists of strings, and a default member string, always typed HIERARCHY
 * through CubeObject. Values come in through the full constructor or the setters, and the getters
 * return the stored references, not copies. equals and hashCode build on the superclass versions
 * and add these five fields.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Null fields are left out of the JSON output, and unknown JSON properties are skipped when
 * reading.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Hierarchy extends CubeObject {

    private List<Level> levels;
    private List<Set> sets;
    private Map<String, Member> members;
    private Map<String, List<String>> memberRelationships;
    private String defaultMember;

    /**
     * Leaves every field null, for deserialization; fields are filled through the setters.
     */
    public Hierarchy() {
        super(CubeObjectType.HIERARCHY);
    }

    public Hierarchy(String id, String name, List<Level> levels,
                     List<Set> sets, Map<String, Member> members, Map<String, List<String>> memberRelationships,
                     String defaultMember) {
        // Both constructors pass CubeObjectType.HIERARCHY up, so the type cannot vary between
        // instances.
        super(id, name, CubeObjectType.HIERARCHY);
        // Lists and maps are stored by reference, so a caller who changes them later also changes
        // what equals, hashCode and toString see here.
        this.levels = levels;
        this.sets = sets;
        this.members = members;
        this.memberRelationships = memberRelationships;
        this.defaultMember = defaultMember;
    }

    public Map<String, Member> getMembers() {
        return members;
    }

    public void setMembers(Map<String, Member> members) {
        this.members = members;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }

    public List<Set> getSets() {
        return sets;
    }

    public void setSets(List<Set> sets) {
        this.sets = sets;
    }

    public Map<String, List<String>> getMemberRelationships() {
        return memberRelationships;
    }

    public String getDefaultMember() {
        return defaultMember;
    }

    public void setDefaultMember(String defaultMember) {
        this.defaultMember = defaultMember;
    }

    public void setMemberRelationships(Map<String, List<String>> memberRelationships) {
        this.memberRelationships = memberRelationships;
    }

    /**
     * All fields are compared null-safely, so any of them may be null when comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Superclass state is compared first, and a mismatch there returns false before any field
        // of this class is read.
        if (!super.equals(o)) return false;

        Hierarchy hierarchy = (Hierarchy) o;

        // Each ternary treats null as equal only to null, so null levels and an empty list of
        // levels are unequal.
        if (getLevels() != null ? !getLevels().equals(hierarchy.getLevels()) : hierarchy.getLevels() != null) return false;
        if (getSets() != null ? !getSets().equals(hierarchy.getSets()) : hierarchy.getSets() != null) return false;
        if (getMembers() != null ? !getMembers().equals(hierarchy.getMembers()) : hierarchy.getMembers() != null) return false;
        if (getMemberRelationships() != null ? !getMemberRelationships().equals(hierarchy.getMemberRelationships()) : hierarchy.getMemberRelationships() != null) return false;
        return getDefaultMember() != null ? getDefaultMember().equals(hierarchy.getDefaultMember()) : hierarchy.getDefaultMember() == null;
    }

    /**
     * Must stay consistent with equals: the same fields, the same null handling, and each field
     * contributing 0 when null.
     */
    @Override
    public int hashCode() {
        // Starting from super.hashCode mirrors the super.equals check, so objects that differ only
        // in superclass fields can still hash apart.
        int result = super.hashCode();
        // Each step multiplies by 31 and adds one field's hash; with all five fields null and a
        // superclass hash r, the result is r times 31 to the fifth power, which may overflow and
        // wrap as int arithmetic does.
        result = 31 * result + (getLevels() != null ? getLevels().hashCode() : 0);
        result = 31 * result + (getSets() != null ? getSets().hashCode() : 0);
        result = 31 * result + (getMembers() != null ? getMembers().hashCode() : 0);
        result = 31 * result + (getMemberRelationships() != null ? getMemberRelationships().hashCode() : 0);
        result = 31 * result + (getDefaultMember() != null ? getDefaultMember().hashCode() : 0);
        return result;
    }

    /**
     * The output lists only this class's five fields; the id, name and type held by the superclass
     * are not printed.
     */
    @Override
    public String toString() {
        // Prints the fields directly, so null values show as "null" and a null defaultMember
        // appears as 'null'.
        return new StringJoiner(", ", Hierarchy.class.getSimpleName() + "[", "]")
                .add("levels=" + levels)
                .add("sets=" + sets)
                .add("members=" + members)
                .add("memberRelationships=" + memberRelationships)
                .add("defaultMember='" + defaultMember + "'")
                .toString();
    }
}
