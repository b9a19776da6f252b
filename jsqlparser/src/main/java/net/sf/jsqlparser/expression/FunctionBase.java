/*
 * Holds the state shared by function-call expression nodes, and validates and renders it: the
 * name, positional or named arguments, USING PARAMETERS entries, DISTINCT, *, IGNORE NULLS, a
 * trailing attribute and a KEEP clause. Subclasses pass everything to the protected constructor,
 * which checks the name and attribute name unless told to skip, then freezes the fields. A
 * subclass Builder gathers the same fields through self-typed chained setters and can copy them
 * from an existing instance. appendToBuilder turns the fields back into call text, and equals and
 * hashCode compare them using getNormalizedName instead of the raw name.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * State, name validation and call rendering shared by Function and FixedExpression.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class FunctionBase extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final String name;
    protected final ExpressionList parameters;
    protected final NamedExpressionList namedParameters;
    protected final ImmutableMap<String, Expression> usingParameters;
    protected final boolean allColumns;
    protected final boolean distinct;
    protected final boolean isEscaped;
    protected final Expression attribute;
    protected final String attributeName;
    protected final KeepExpression keep;
    protected final boolean ignoreNulls;

    protected FunctionBase(boolean skipValidation, boolean preValidated,
                           String name,
                           ExpressionList parameters,
                           NamedExpressionList namedParameters,
                           Map<String, Expression> usingParameters,
                           boolean allColumns,
                           boolean distinct,
                           boolean isEscaped,
                           Expression attribute,
                           String attributeName,
                           KeepExpression keep,
                           boolean ignoreNulls) {
        this.preValidated = preValidated;
        // Skipping keeps the name and attribute name exactly as passed; validated then records
        // only whether the caller vouched for them through preValidated.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // A blank name such as "  " is rejected before any parsing.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("illegal function name can't be null or empty");
            }
            // The lookup uses the upper-cased name, so the case of name does not matter here. A
            // listed name is kept as written; any other name is replaced by the form
            // parseFunctionName returns.
            if (!Function.ALLOWED_EXTRA_FUNCTION_NAMES.contains(name.toUpperCase())) {
                String parsedName = parseFunctionName(name);
                if (parsedName == null) {
                    throw new IllegalArgumentException(String.format("illegal function name \"%s\"", name));
                }
                name = parsedName;
            }
            // The attribute name is only checked, not replaced: a parseable attributeName is
            // stored as given.
            if (attributeName != null && JsqlUtil.parseName(attributeName) == null) {
                throw new IllegalArgumentException(String.format("illegal function attribute name \"%s\"", attributeName));
            }
            this.validated = true;
        }
        this.name = name;
        // An absent list is stored empty, so callers can count parameters without a null check.
        this.parameters = parameters == null ? ExpressionList.list() : parameters;
        // May stay null; appendToBuilder uses null to decide whether to write the plain
        // parenthesized argument list.
        this.namedParameters = namedParameters;
        this.usingParameters = ImmutableUtil.toImmutable(usingParameters);
        this.allColumns = allColumns;
        this.distinct = distinct;
        this.isEscaped = isEscaped;
        this.attribute = attribute;
        this.attributeName = attributeName;
        this.keep = keep;
        this.ignoreNulls = ignoreNulls;
    }

    /**
     * A dotted name (schema.function) is checked part by part.
     */
    private static String parseFunctionName(String name) {
        // The whole name is tried first. Only if that fails and the name contains a dot is it
        // split, each piece parsed and the results joined with dots, so "sch.fn" is handled piece
        // by piece, and one failing piece makes the result null.
        String parsed = JsqlUtil.parseNameExt2(name);
        if (parsed != null || !name.contains(".")) {
            return parsed;
        }
        StringBuilder b = new StringBuilder();
        // The -1 limit keeps empty pieces, so "a..b" or a trailing dot produces an empty piece
        // that is passed to parseNameExt2 instead of being dropped.
        for (String part : name.split("\\.", -1)) {
            String parsedPart = JsqlUtil.parseNameExt2(part);
            if (parsedPart == null) {
                return null;
            }
            b.append(b.length() == 0 ? "" : ".").append(parsedPart);
        }
        return b.toString();
    }

    @JsonIgnore
    @Override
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

    @JsonIgnore
    public String getNormalizedName() {
        // name can be null only when validation was skipped. Lower-casing comes first, so "MyFn"
        // and "myfn" give the same result.
        if (name == null) {
            return null;
        }
        return JsqlUtil.removeQuotes(name.toLowerCase());
    }

    public ExpressionList getParameters() {
        return parameters;
    }

    @JsonIgnore
    public List<Expression> getParameterExprs() {
        // parameters is never null after construction, so this needs no null check.
        return parameters.getExpressions();
    }

    public NamedExpressionList getNamedParameters() {
        return namedParameters;
    }

    public ImmutableMap<String, Expression> getUsingParameters() {
        return usingParameters;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public boolean isEscaped() {
        return isEscaped;
    }

    public Expression getAttribute() {
        return attribute;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public KeepExpression getKeep() {
        return keep;
    }

    public boolean isIgnoreNulls() {
        return ignoreNulls;
    }

    /**
     * Writes NAME([DISTINCT] args|* [IGNORE NULLS] [USING PARAMETERS k=v, ...])[.attr] [KEEP (...)].
     */
    public void appendToBuilder(StringBuilder b) {
        b.append(name);
        // Named parameters replace the whole parenthesized part, so DISTINCT, the positional list,
        // *, IGNORE NULLS and USING PARAMETERS are not written in that case.
        if (namedParameters != null) {
            b.append(namedParameters);
        }
        else {
            b.append("(");
            if (distinct) {
                b.append("DISTINCT ");
            }
            List<Expression> params = getParameterExprs();
            // * is written only when there are no positional arguments. COUNT with allColumns and
            // distinct renders as COUNT(DISTINCT *), while a non-empty list is written instead of
            // *.
            if (params.isEmpty() && allColumns) {
                b.append("*");
            }
            else {
                b.append(join(params, ", "));
            }
            if (ignoreNulls) {
                b.append(" IGNORE NULLS");
            }
            // The third argument says whether something precedes the USING clause, and so whether
            // a separating space is needed: F(a USING PARAMETERS k=1) versus F(USING PARAMETERS
            // k=1).
            appendUsingParameters(b, usingParameters, !params.isEmpty() || allColumns);
            b.append(")");
        }
        // An attribute expression takes precedence; attributeName is written only when attribute
        // is null.
        if (attribute != null) {
            b.append(".").append(attribute);
        }
        else if (attributeName != null) {
            b.append(".").append(attributeName);
        }
        if (keep != null) {
            b.append(" ").append(keep);
        }
    }

    static String join(List<?> items, String separator) {
        // String.valueOf writes a null element as the text null instead of throwing.
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    static void appendUsingParameters(StringBuilder b, Map<String, Expression> usingParameters, boolean afterArgs) {
        // usingParameters is dereferenced without a null check, so callers must pass a map. An
        // empty map writes nothing, not even the leading space.
        if (usingParameters.isEmpty()) {
            return;
        }
        b.append(afterArgs ? " " : "").append("USING PARAMETERS ");
        String sep = "";
        // Entries come out in the map's iteration order. For the ImmutableMap field that is
        // insertion order, so k=1 then m=2 renders as USING PARAMETERS k=1, m=2.
        for (Map.Entry<String, Expression> e : usingParameters.entrySet()) {
            b.append(sep).append(e.getKey()).append("=").append(e.getValue());
            sep = ", ";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FunctionBase)) {
            return false;
        }
        FunctionBase that = (FunctionBase) o;
        // The node and the validation flags are left out, so a validated call and a skip-validated
        // call with the same fields compare equal.
        return that.canEqual(this)
                && allColumns == that.allColumns
                && distinct == that.distinct
                && isEscaped == that.isEscaped
                && ignoreNulls == that.ignoreNulls
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(parameters, that.parameters)
                && Objects.equals(namedParameters, that.namedParameters)
                && Objects.equals(usingParameters, that.usingParameters)
                && Objects.equals(attribute, that.attribute)
                && Objects.equals(attributeName, that.attributeName)
                && Objects.equals(keep, that.keep);
    }

    @Override
    public int hashCode() {
        // Uses the same normalized name as equals, so names that differ only in case produce the
        // same hash.
        return Objects.hash(getNormalizedName(), parameters, namedParameters, usingParameters, allColumns, distinct,
                isEscaped, attribute, attributeName, keep, ignoreNulls);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof FunctionBase;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> extends Buildable {
        protected SimpleNode node;
        protected String name;
        protected ExpressionList parameters;
        protected NamedExpressionList namedParameters;
        protected Map<String, Expression> usingParameters;
        protected boolean allColumns;
        protected boolean distinct;
        protected boolean isEscaped;
        protected Expression attribute;
        protected String attributeName;
        protected KeepExpression keep;
        protected boolean ignoreNulls;

        protected Builder() {
        }

        protected Builder(FunctionBase source) {
            if (source == null) {
                return;
            }
            // Every field is copied, including the parse-tree node, so an instance rebuilt from
            // the source keeps the source's node.
            this.node = source.node;
            this.name = source.name;
            this.parameters = source.parameters;
            this.namedParameters = source.namedParameters;
            this.usingParameters = source.usingParameters;
            this.allColumns = source.allColumns;
            this.distinct = source.distinct;
            this.isEscaped = source.isEscaped;
            this.attribute = source.attribute;
            this.attributeName = source.attributeName;
            this.keep = source.keep;
            this.ignoreNulls = source.ignoreNulls;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public B withName(String name) {
            this.name = name;
            return (B) this;
        }

        public B withParameters(Expression... parameters) {
            this.parameters = ExpressionList.list(parameters);
            return (B) this;
        }

        public B withParameters(List<Expression> parameters) {
            this.parameters = ExpressionList.list(parameters);
            return (B) this;
        }

        public B withParameters(ExpressionList parameters) {
            // Stored as is. A null here becomes an empty list in the constructor.
            this.parameters = parameters;
            return (B) this;
        }

        public B withNamedParameters(NamedExpressionList namedParameters) {
            this.namedParameters = namedParameters;
            return (B) this;
        }

        public B withUsingParameters(Map<String, Expression> usingParameters) {
            // Whatever map is passed is converted with ImmutableUtil.toImmutable only when the
            // instance is constructed.
            this.usingParameters = usingParameters;
            return (B) this;
        }

        public B withAllColumns(boolean allColumns) {
            this.allColumns = allColumns;
            return (B) this;
        }

        public B withDistinct(boolean distinct) {
            this.distinct = distinct;
            return (B) this;
        }

        public B withEscaped(boolean isEscaped) {
            this.isEscaped = isEscaped;
            return (B) this;
        }

        public B withAttribute(Expression attribute) {
            this.attribute = attribute;
            return (B) this;
        }

        public B withAttributeName(String attributeName) {
            this.attributeName = attributeName;
            return (B) this;
        }

        public B withKeep(KeepExpression keep) {
            this.keep = keep;
            return (B) this;
        }

        public B withIgnoreNulls(boolean ignoreNulls) {
            this.ignoreNulls = ignoreNulls;
            return (B) this;
        }
    }
}
