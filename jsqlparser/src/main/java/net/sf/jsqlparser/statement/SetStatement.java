/*
 * Models "SET name = expr, …" as an immutable, non-empty list of NameExpr assignments. The outer
 * node checks that at least one assignment is present. Each NameExpr checks and stores its own
 * name. A "v" flag written to JSON lets an assignment that was already checked skip the check when
 * it is read back. Both levels build through their constructors, so builders and Jackson go
 * through the same checks. Visitors receive the whole statement or a single assignment by
 * overload.
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * "SET name = expr, name = expr".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetStatement extends ASTNodeAccessImpl implements Statement {

    /**
     * This list is never empty, because the constructor rejects null and empty input.
     */
    protected final ImmutableList<NameExpr> values;

    @JsonCreator
    public SetStatement(@JsonProperty("values") List<NameExpr> values) {
        // The check runs before toImmutable, so a null or empty list fails here with this message.
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("illegal SetStatement needs at least one value");
        }
        this.values = ImmutableUtil.toImmutable(values);
    }

    public ImmutableList<NameExpr> getValues() {
        return values;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public SetStatement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Assignments are joined in list order with ", ". Two assignments printing "a = 1" and "b
        // = 2" give "SET a = 1, b = 2".
        return "SET " + values.stream().map(NameExpr::toString).collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(Object o) {
        // The list comparison is order-sensitive. Each element is compared through
        // NameExpr.equals, which uses normalized names.
        return this == o || o instanceof SetStatement that && that.canEqual(this)
                && Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SetStatement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SetStatement source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<NameExpr> values;

        private Builder() {
        }

        private Builder(SetStatement source) {
            if (source == null) {
                return;
            }
            // The builder stores the source's immutable list itself. withValues then replaces it
            // rather than changing it.
            this.values = source.values;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withValues(List<NameExpr> values) {
            this.values = values;
            return this;
        }

        @Override
        public SetStatement build() {
            // An unset or empty list makes the constructor throw here.
            SetStatement result = new SetStatement(values);
            result.setASTNode(node);
            return result;
        }
    }

    /**
     * One "name = expr" assignment; the name is checked like a named parameter's.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NameExpr extends ASTNodeAccessImpl implements ValidatedJsqlObject {

        /**
         * This flag holds the "v" value given to the Jackson creator. It is false for every
         * NameExpr made by the Builder.
         */
        protected final boolean preValidated;
        /**
         * This flag is true only when the name and expression passed the checks, or when
         * preValidated vouched for them. It is written out as "v".
         */
        protected final boolean validated;
        protected final String name;
        protected final Expression expression;

        @JsonCreator
        protected NameExpr(@JsonProperty(value = "v") boolean preValidated,
                           @JsonProperty(value = "name") String name,
                           @JsonProperty(value = "expression") Expression expression) {
            // JSON input always goes through the checking path, unless its "v" says the assignment
            // was already checked.
            this(false, preValidated, name, expression);
        }

        protected NameExpr(boolean skipValidation, boolean preValidated, String name, Expression expression) {
            this.preValidated = preValidated;
            // When the check is skipped, validated simply copies preValidated. So skipValidation
            // with preValidated false yields an unvalidated node with the name kept as given.
            if (skipValidation || preValidated) {
                this.validated = preValidated;
            }
            else {
                // A null result means the name is not acceptable. A non-null result is the form
                // that gets stored.
                String parsedName = JsqlUtil.parseNameExt2(name);
                if (parsedName == null) {
                    throw new IllegalArgumentException(String.format("illegal set statement name \"%s\"", name));
                }
                // The expression is checked only on this path. A pre-validated node can therefore
                // carry a null expression.
                if (expression == null) {
                    throw new IllegalArgumentException("illegal set statement expression can't be null");
                }
                // The parsed form replaces the raw input, so getName and toString show the
                // normalized spelling.
                name = parsedName;
                this.validated = true;
            }
            this.name = name;
            this.expression = expression;
        }

        @Override
        @JsonIgnore
        public boolean isPreValidated() {
            return preValidated;
        }

        /**
         * Jackson writes this boolean as a number under "v". On reading, the creator takes it as
         * preValidated, so a checked assignment round-trips without being checked again.
         */
        @JsonProperty(value = "v")
        @JsonFormat(shape = JsonFormat.Shape.NUMBER)
        @Override
        public boolean isValidated() {
            return validated;
        }

        public String getName() {
            return name;
        }

        @JsonIgnore
        public String getNormalizedName() {
            // The name is lowercased before removeQuotes. For example, "Foo" and "foo" produce the
            // same result, so names that differ only in letter case compare equal.
            return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
        }

        public Expression getExpression() {
            return expression;
        }

        @Override
        public NameExpr acceptJsqlVisitor(JsqlMutableVisitor visitor) {
            return visitor.visit(this);
        }

        @Override
        public void acceptJsqlVisitor(JsqlVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return name + " = " + expression;
        }

        @Override
        public boolean equals(Object o) {
            // Comparing normalized names makes equality ignore letter case. hashCode uses the same
            // normalized value, which keeps the two consistent.
            return this == o || o instanceof NameExpr that && that.canEqual(this)
                    && Objects.equals(getNormalizedName(), that.getNormalizedName())
                    && Objects.equals(expression, that.expression);
        }

        @Override
        public int hashCode() {
            return Objects.hash(getNormalizedName(), expression);
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof NameExpr;
        }

        @Override
        public Builder newBuilder() {
            return builder(this);
        }

        public static Builder builder() {
            return new Builder();
        }

        public static Builder builder(NameExpr source) {
            return new Builder(source);
        }

        public static final class Builder extends Buildable {

            private SimpleNode node;
            private String name;
            private Expression expression;

            private Builder() {
            }

            private Builder(NameExpr source) {
                // A null source leaves the name and expression null, and build() will then throw
                // from the name check.
                if (source == null) {
                    return;
                }
                this.name = source.name;
                this.expression = source.expression;
                this.node = source.node;
            }

            @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_EXT2)
            public Builder withName(String name) {
                this.name = name;
                return this;
            }

            @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
            public Builder withExpression(Expression expression) {
                this.expression = expression;
                return this;
            }

            @Override
            public NameExpr build() {
                // The builder never passes the pre-validated flag, so every built assignment is
                // fully checked. Bad input makes it throw IllegalArgumentException here.
                NameExpr result = new NameExpr(false, false, name, expression);
                result.setASTNode(node);
                return result;
            }
        }
    }
}
