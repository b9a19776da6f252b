/*
 * Models a SKIP clause holding a row count, a JDBC parameter or a variable name, and tracks
 * whether its values were checked. Both the JSON constructor and Builder.build() go through the
 * five-argument constructor. The JSON path passes the "v" flag as preValidated and skips the
 * checks when it is set, while the builder passes false for both flags, so a builder-made Skip is
 * always checked. isValidated is written out under "v", so a checked instance reads back as
 * pre-validated.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * SKIP n, where n is a row count, a JDBC parameter or a variable name (the first one set is printed).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Skip extends ASTNodeAccessImpl implements ValidatedJsqlObject {

    /**
     * preValidated records that the input claimed prior validation; validated records whether this
     * instance counts as checked, either by running the checks or by inheriting that claim.
     */
    protected final boolean preValidated;
    protected final boolean validated;
    protected final Long rowCount;
    protected final JdbcParameter jdbcParameter;
    protected final String variable;

    @JsonCreator
    protected Skip(@JsonProperty("v") boolean preValidated,
                 @JsonProperty("rowCount") Long rowCount,
                 @JsonProperty("jdbcParameter") JdbcParameter jdbcParameter,
                 @JsonProperty("variable") String variable) {
        this(false, preValidated, rowCount, jdbcParameter, variable);
    }

    protected Skip(boolean skipValidation, boolean preValidated, Long rowCount, JdbcParameter jdbcParameter,
                 String variable) {
        this.preValidated = preValidated;
        // Skipping or pre-validation bypasses every check and stores values as given; validated
        // then equals preValidated, so skipValidation alone yields an unvalidated instance.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // At least one source is required; setting more than one is allowed.
            if (rowCount == null && jdbcParameter == null && variable == null) {
                throw new IllegalArgumentException("illegal Skip needs a row count, parameter or variable");
            }
            // Zero is accepted; only negative counts such as -1 are rejected.
            if (rowCount != null && rowCount < 0) {
                throw new IllegalArgumentException("illegal Skip row count " + rowCount);
            }
            if (variable != null) {
                // JsqlUtil.parseName returns null for a name it rejects; otherwise its result
                // replaces the given text.
                String parsed = JsqlUtil.parseName(variable);
                if (parsed == null) {
                    throw new IllegalArgumentException(String.format("illegal Skip variable \"%s\"", variable));
                }
                variable = parsed;
            }
            this.validated = true;
        }
        // Fields are assigned after the checks, so the stored variable is the parsed form on the
        // checked path and the raw text otherwise.
        this.rowCount = rowCount;
        this.jdbcParameter = jdbcParameter;
        this.variable = variable;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * Serialized under "v" in numeric form; the JSON constructor reads that same key as
     * preValidated.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public Long getRowCount() {
        return rowCount;
    }

    public JdbcParameter getJdbcParameter() {
        return jdbcParameter;
    }

    public String getVariable() {
        return variable;
    }

    @Override
    public Skip acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: rowCount 10 together with a variable prints "SKIP 10"; the variable is printed
        // only when count and parameter are both null.
        return "SKIP " + (rowCount != null ? rowCount.toString()
                : jdbcParameter != null ? jdbcParameter.toString() : variable);
    }

    @Override
    public boolean equals(Object o) {
        // The validation flags and parser node are left out, so a checked and an unchecked Skip
        // with the same values are equal.
        return this == o || o instanceof Skip that && that.canEqual(this)
                && Objects.equals(rowCount, that.rowCount) && Objects.equals(jdbcParameter, that.jdbcParameter)
                && Objects.equals(variable, that.variable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowCount, jdbcParameter, variable);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Skip;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Skip source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Long rowCount;
        private JdbcParameter jdbcParameter;
        private String variable;

        private Builder() {
        }

        /**
         * Only the values and parser node are copied, not the flags, so builder(source).build()
         * re-runs every check even on a pre-validated source.
         */
        private Builder(Skip source) {
            if (source == null) {
                return;
            }
            this.rowCount = source.rowCount;
            this.jdbcParameter = source.jdbcParameter;
            this.variable = source.variable;
            this.node = source.node;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.LONG)
        public Builder withRowCount(Long rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        public Builder withJdbcParameter(JdbcParameter jdbcParameter) {
            this.jdbcParameter = jdbcParameter;
            return this;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.NAME)
        public Builder withVariable(String variable) {
            this.variable = variable;
            return this;
        }

        @Override
        public Skip build() {
            // With both flags false the full checks always run, and a missing source, negative
            // count or rejected variable throws IllegalArgumentException.
            Skip result = new Skip(false, false, rowCount, jdbcParameter, variable);
            result.setASTNode(node);
            return result;
        }
    }
}
