/*
 * Represents a named JDBC placeholder, printed as a colon followed by the name. The constructor
 * either checks the name or stores it unchecked when validation is skipped or the value is marked
 * pre-validated. A checked name must be non-blank and accepted by JsqlUtil.parseNameExt2, and the
 * parsed form is what gets stored. The validated flag is serialized as "v" and fed back into the
 * JSON creator as preValidated. Instances come from the Builder, which carries the AST node across
 * copies, and they compare by a lower-cased, quote-stripped name.
 */
package net.sf.jsqlparser.expression;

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
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JdbcNamedParameter extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final String name;

    /**
     * A stored "v" of true arrives as preValidated and skips the name checks; otherwise
     * deserialized names are validated like built ones.
     */
    @JsonCreator
    public JdbcNamedParameter(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "name") String name
    ) {
        this(false, preValidated, name);
    }

    public JdbcNamedParameter(boolean skipValidation, boolean preValidated, String name) {
        this.preValidated = preValidated;
        // With skipValidation but not preValidated, the name is stored as given, even null or
        // blank, and validated stays false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {

            // Names that are only whitespace are rejected before parsing is attempted.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("illegal jdbc named parameter expression "
                        + "name can't be null or empty");
            }
            String parsedName = JsqlUtil.parseNameExt2(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format(
                        "illegal jdbc named parameter expression name \"%s\"", name));
            }
            // The parsed result, not the input, is kept, so getName may return something different
            // from what was passed in.
            name = parsedName;
            this.validated = true;
        }

        this.name = name;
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

    public String getName() {
        return name;
    }

    /**
     * Lower-cases before removing quotes, so names that differ only in case or quoting normalize
     * alike; a null name from the unchecked path yields null.
     */
    @JsonIgnore
    public String getNormalizedName() {
        if (name == null) {
            return null;
        }
        return JsqlUtil.removeQuotes(name.toLowerCase());
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public JdbcNamedParameter acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: a stored name p1 prints as ":p1".
        return ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JdbcNamedParameter)) {
            return false;
        }
        JdbcNamedParameter that = (JdbcNamedParameter) o;
        // Only normalized names are compared; the AST node and validation flags affect neither
        // equality nor the hash.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNormalizedName());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof JdbcNamedParameter;
    }

    @Override
    public JdbcNamedParameter.Builder newBuilder() {
        return builder(this);
    }

    public static JdbcNamedParameter.Builder builder() {
        return new JdbcNamedParameter.Builder();
    }

    public static JdbcNamedParameter.Builder builder(JdbcNamedParameter jdbcNamedParameter) {
        return new JdbcNamedParameter.Builder(jdbcNamedParameter);
    }

    /**
     * Goes through build, so the name is validated and an invalid one throws
     * IllegalArgumentException.
     */
    public static JdbcNamedParameter jdbcNamedParam(String name) {
        return builder().withName(name).build();
    }

    /**
     * Both constructors are private, so builders come only from builder() or newBuilder().
     */
    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;

        private Builder() {
        }

        private Builder(JdbcNamedParameter jdbcNamedParameter) {
            if (jdbcNamedParameter == null) {
                return;
            }
            this.name = jdbcNamedParameter.name;
            this.node = jdbcNamedParameter.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_EXT2)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public JdbcNamedParameter build() {
            // Full validation path: a null, blank or unparseable name throws
            // IllegalArgumentException.
            JdbcNamedParameter jdbcNamedParameter = new JdbcNamedParameter(false, false, name);
            jdbcNamedParameter.setASTNode(node);
            return jdbcNamedParameter;
        }

        // Skips validation of the name
        public JdbcNamedParameter buildUnsafe() {
            // The name is stored unchecked and the result reports isValidated as false.
            JdbcNamedParameter jdbcNamedParameter = new JdbcNamedParameter(true, false, name);
            jdbcNamedParameter.setASTNode(node);
            return jdbcNamedParameter;
        }

    }

}
