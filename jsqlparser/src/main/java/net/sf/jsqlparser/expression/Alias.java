/*
 * Immutable alias node whose name is checked and normalized once, in the four-argument
 * constructor. Both the Jackson creator and Builder.build reach it. Equality and hashing use the
 * lowercased, unquoted name together with useAs, so aliases that differ only in case or quoting
 * compare equal. The validated flags and the AST node take no part in equality.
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
import net.sf.jsqlparser.util.JsonUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * The alias after a select item, table or sub-select; prints with its leading space: " AS name" or
 * " name".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alias extends ASTNodeAccessImpl implements ValidatedJsqlObject {

    /**
     * Comes from JSON property v and says the name was already checked.
     */
    protected final boolean preValidated;
    /**
     * True when the name passed the check in the constructor, or when it arrived marked as
     * checked.
     */
    protected final boolean validated;
    protected final String name;
    protected final boolean useAs;

    /**
     * Passes skipValidation false, so JSON with v false has its name checked again, while v true
     * is trusted as given.
     */
    @JsonCreator
    protected Alias(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "name") String name,
            @JsonProperty(value = "useAs") Boolean useAs) {
        this(false, preValidated, name, useAs);
    }

    protected Alias(boolean skipValidation, boolean preValidated, String name, Boolean useAs) {
        this.preValidated = preValidated;
        // Here the name is stored exactly as given. validated only copies preValidated, so
        // skipValidation alone leaves it false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // Also accepted as MySQL reads them: a quoted string ('total') and a word that starts with
            // digits (OracleStatementDeParser's generated hex aliases).
            String parsedName = name == null || name.matches("'([^']|'')*'|[0-9]+[A-Za-z_][A-Za-z0-9_]*") ? name
                    : JsqlUtil.parseName(name);
            // A null name passes the first branch unchanged and so ends up here. A null or
            // unparseable name throws, for example with message: illegal alias name "null".
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal alias name \"%s\"", name));
            }
            // The stored name is what parseName returned, which may not equal the input text.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        // A missing useAs, as from JSON without the property, means AS is printed.
        this.useAs = useAs == null || useAs;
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

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = JsonUtil.TrueFilter.class)
    public boolean isUseAs() {
        return useAs;
    }

    @JsonIgnore
    public String getNormalizedName() {
        // Lowercasing happens before quote removal, so Total and total give the same normalized
        // name.
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    @Override
    public Alias acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // alias("p") prints " AS p", and alias("p", false) prints " p".
        return (useAs ? " AS " : " ") + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Alias)) {
            return false;
        }
        Alias that = (Alias) o;
        // canEqual is asked of the other object, so a subclass that narrows canEqual will not
        // equal a plain Alias, and the check holds in both directions.
        return that.canEqual(this)
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && useAs == that.useAs;
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal aliases hash alike.
        return Objects.hash(getNormalizedName(), useAs);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Alias;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(Alias alias) {
        return new Builder(alias);
    }

    public static Alias alias(String name) {
        return alias(name, true);
    }

    public static Alias alias(String name, boolean useAs) {
        return builder().withName(name).withUseAs(useAs).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;
        /**
         * Defaults to true, so builder() and alias(name) both produce an alias that prints AS.
         */
        private boolean useAs = true;

        private Builder(Alias alias) {
            if (alias == null) {
                return;
            }
            this.name = alias.name;
            this.useAs = alias.useAs;
            // The AST node is carried over so that a rebuilt alias keeps its source position.
            this.node = alias.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_OR_LITERAL)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withUseAs(boolean useAs) {
            this.useAs = useAs;
            return this;
        }

        @Override
        public Alias build() {
            // Always validates. A builder made from a pre-validated alias rechecks its name, and
            // one with no name set throws IllegalArgumentException.
            Alias alias = new Alias(false, false, name, useAs);
            alias.setASTNode(node);
            return alias;
        }
    }
}
