/*
 * Holds one MySQL index hint as an action keyword, a qualifier keyword and a list of index names,
 * and prints it through toString. All construction goes through the five-argument constructor. It
 * either copies a caller's pre-validated flag or checks both keywords against fixed sets and
 * normalizes each name with JsqlUtil.parseName, then records the result in validated. The JSON
 * creator and the Builder both call it with skipValidation false. A Builder seeded from an
 * existing hint copies its fields and parser node before changes. Equality and hashing use only
 * action, qualifier and names, not the flags or the node.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * A MySQL index hint after a table, printed with a leading space: " USE INDEX (a, b)".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MySQLIndexHint extends ASTNodeAccessImpl implements ValidatedJsqlObject {

    /**
     * Membership is tested on the upper-cased input, so "use" or "Force" pass, while the stored
     * action keeps the caller's own casing.
     */
    private static final ImmutableSet<String> ACTIONS = ImmutableSet.of("USE", "SHOW", "IGNORE", "FORCE");
    /**
     * Checked the same way as the action: "key" passes, but "INDEXES" does not.
     */
    private static final ImmutableSet<String> QUALIFIERS = ImmutableSet.of("INDEX", "KEY");

    /**
     * Caller's claim that the values are already valid; when true, every check in the constructor
     * is skipped and validated simply mirrors it.
     */
    protected final boolean preValidated;
    protected final boolean validated;
    protected final String action;
    protected final String indexQualifier;
    protected final ImmutableList<String> indexNames;

    /**
     * The "v" property written by isValidated is read back as preValidated. A hint serialized with
     * validated true is restored without rechecking, while one serialized with false goes through
     * the full checks.
     */
    @JsonCreator
    protected MySQLIndexHint(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "action") String action,
            @JsonProperty(value = "indexQualifier") String indexQualifier,
            @JsonProperty(value = "indexNames") List<String> indexNames) {
        this(false, preValidated, action, indexQualifier, indexNames);
    }

    protected MySQLIndexHint(boolean skipValidation, boolean preValidated, String action, String indexQualifier, List<String> indexNames) {
        this.preValidated = preValidated;
        if (skipValidation || preValidated) {
            // On the skip path validated equals preValidated, so skipValidation true with
            // preValidated false yields an unchecked hint that reports validated false.
            this.validated = preValidated;
        }
        else {
            // The null tests short-circuit before toUpperCase, so a missing keyword raises
            // IllegalArgumentException rather than a NullPointerException; ("ignore", "key")
            // passes and ("USE", "INDEXES") throws.
            if (action == null || !ACTIONS.contains(action.toUpperCase())
                    || indexQualifier == null || !QUALIFIERS.contains(indexQualifier.toUpperCase())) {
                throw new IllegalArgumentException(String.format("illegal index hint %s %s", action, indexQualifier));
            }
            ImmutableList.Builder<String> parsedNames = ImmutableList.builder();
            // Each name is replaced by what parseName returns; one null result rejects the whole
            // hint, and the message quotes the raw input that failed.
            for (String indexName : ImmutableUtil.toImmutable(indexNames)) {
                String parsedName = JsqlUtil.parseName(indexName);
                if (parsedName == null) {
                    throw new IllegalArgumentException(String.format("illegal index hint index name \"%s\"", indexName));
                }
                parsedNames.add(parsedName);
            }
            // The parameter is reassigned so that the normalized names, not the raw input, are
            // stored below.
            indexNames = parsedNames.build();
            this.validated = true;
        }
        this.action = action;
        this.indexQualifier = indexQualifier;
        // On the skip path the caller's list is stored as given, without name normalization.
        this.indexNames = ImmutableUtil.toImmutable(indexNames);
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getAction() {
        return action;
    }

    public String getIndexQualifier() {
        return indexQualifier;
    }

    public ImmutableList<String> getIndexNames() {
        return indexNames;
    }

    @Override
    public MySQLIndexHint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Action "USE", qualifier "INDEX" and names [a, b] give " USE INDEX (a, b)"; an empty name
        // list gives " USE INDEX ()".
        return " " + action + " " + indexQualifier + " (" + String.join(", ", indexNames) + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MySQLIndexHint)) {
            return false;
        }
        MySQLIndexHint that = (MySQLIndexHint) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to refuse base instances.
        return that.canEqual(this)
                && Objects.equals(action, that.action)
                && Objects.equals(indexQualifier, that.indexQualifier)
                && Objects.equals(indexNames, that.indexNames);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal hints share a hash.
        return Objects.hash(action, indexQualifier, indexNames);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof MySQLIndexHint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(MySQLIndexHint mySQLIndexHint) {
        return new Builder(mySQLIndexHint);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String action;
        private String indexQualifier;
        private List<String> indexNames;

        /**
         * With no source, every field stays null, so build() rejects the hint until action,
         * qualifier and names are set.
         */
        private Builder(MySQLIndexHint mySQLIndexHint) {
            if (mySQLIndexHint == null) {
                return;
            }
            this.action = mySQLIndexHint.action;
            this.indexQualifier = mySQLIndexHint.indexQualifier;
            // The source's already-normalized immutable list is shared; build() reruns parseName
            // over it.
            this.indexNames = mySQLIndexHint.indexNames;
            this.node = mySQLIndexHint.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.MYSQL_INDEX_HINT_ACTION)
        public Builder withAction(String action) {
            this.action = action;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.MYSQL_INDEX_HINT_QUALIFIER)
        public Builder withIndexQualifier(String indexQualifier) {
            this.indexQualifier = indexQualifier;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_LIST)
        public Builder withIndexNames(List<String> indexNames) {
            this.indexNames = indexNames;
            return this;
        }

        @Override
        public MySQLIndexHint build() {
            // Both flags are false, so every build validates, even a copy of a pre-validated hint;
            // bad values throw IllegalArgumentException here.
            MySQLIndexHint mySQLIndexHint = new MySQLIndexHint(false, false, action, indexQualifier, indexNames);
            // Attaches the parser node copied from the source hint, or null for a fresh builder.
            mySQLIndexHint.setASTNode(node);
            return mySQLIndexHint;
        }
    }
}
