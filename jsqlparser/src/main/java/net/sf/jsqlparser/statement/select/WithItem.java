/*
 * Models one common table expression of a WITH clause as an immutable value: a name, an optional
 * column list and the select body that name stands for. Both constructors lead into the
 * five-argument one. That one either trusts a pre-validated flag or parses the name and requires a
 * body, then freezes the column list. Equality and hashing compare the name in lower case, so
 * names that differ only in letter case match. The nested Builder collects fields, can be seeded
 * from an existing item along with its AST node, and always builds through full validation.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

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
 * One common table expression, "name [(col1, col2)] AS (SELECT ...)".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WithItem extends ASTNodeAccessImpl implements SelectBody, ValidatedJsqlObject {

    /**
     * True when the creator was told the item had already been checked, which lets the constructor
     * skip parsing the name.
     */
    protected final boolean preValidated;
    /**
     * Written to JSON as "v" by isValidated and read back as preValidated by the JSON creator, so
     * an item written after validation is rebuilt without parsing its name again.
     */
    protected final boolean validated;
    protected final String name;
    protected final ImmutableList<SelectItem> withItemList;
    protected final SelectBody selectBody;

    /**
     * Jackson entry point; skipValidation is false here, so the outcome depends on the "v" flag:
     * true keeps the stored name as it is, false runs the full checks.
     */
    @JsonCreator
    protected WithItem(@JsonProperty("v") boolean preValidated,
                       @JsonProperty("name") String name,
                       @JsonProperty("withItemList") List<SelectItem> withItemList,
                       @JsonProperty("selectBody") SelectBody selectBody) {
        this(false, preValidated, name, withItemList, selectBody);
    }

    /**
     * Either flag skips the checks, and validated then mirrors preValidated, so skipValidation
     * alone yields an unvalidated item whose name and body went unchecked. Otherwise a null result
     * from JsqlUtil.parseName or a null body throws IllegalArgumentException, and validated
     * becomes true.
     */
    protected WithItem(boolean skipValidation, boolean preValidated, String name, List<SelectItem> withItemList,
                       SelectBody selectBody) {
        this.preValidated = preValidated;
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            String parsedName = JsqlUtil.parseName(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal WithItem name \"%s\"", name));
            }
            if (selectBody == null) {
                throw new IllegalArgumentException("illegal WithItem select body can't be null");
            }
            // Storing the parsed form means getName and toString give the parsed name rather than
            // the raw argument.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        this.withItemList = ImmutableUtil.toImmutable(withItemList);
        this.selectBody = selectBody;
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
     * Lower-cases the name before passing it to JsqlUtil.removeQuotes, and returns null for a null
     * name, which can only happen on the skip paths. It is left out of JSON because it is derived
     * from name.
     */
    @JsonIgnore
    public String getNormalizedName() {
        return name == null ? null : JsqlUtil.removeQuotes(name.toLowerCase());
    }

    public ImmutableList<SelectItem> getWithItemList() {
        return withItemList;
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    @Override
    public SelectBody accept(SelectVisitor visitor) {
        return visitor.visitSelect(this);
    }

    @Override
    public WithItem acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The column list is printed only when it is non-empty, so an item with no columns renders
        // as the name followed directly by " AS (" and the body.
        return name + (withItemList.isEmpty() ? "" : " " + PlainSelect.getStringList(withItemList, true, true))
                + " AS (" + selectBody + ")";
    }

    /**
     * canEqual is asked of the other object so a subclass can refuse equality, keeping equals
     * symmetric. The name is compared in normalized form and both flags are ignored, so a
     * pre-validated copy and a validated copy of the same item are equal.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof WithItem that && that.canEqual(this)
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(withItemList, that.withItemList) && Objects.equals(selectBody, that.selectBody);
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized name that equals compares, so equal items share a hash.
        return Objects.hash(getNormalizedName(), withItemList, selectBody);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof WithItem;
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder preloaded with this item's fields and AST node, for making changed
        // copies.
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(WithItem source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;
        private List<SelectItem> withItemList;
        private SelectBody selectBody;

        private Builder() {
        }

        private Builder(WithItem source) {
            // A null source leaves every field null, the same as builder().
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.withItemList = source.withItemList;
            this.selectBody = source.selectBody;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withWithItemList(List<SelectItem> withItemList) {
            this.withItemList = withItemList;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_BODY)
        public Builder withSelectBody(SelectBody selectBody) {
            this.selectBody = selectBody;
            return this;
        }

        @Override
        public WithItem build() {
            // Passes both flags as false, so every built item goes through parseName and the
            // null-body check and may throw IllegalArgumentException; the copied AST node is
            // attached only after construction succeeds.
            WithItem result = new WithItem(false, false, name, withItemList, selectBody);
            result.setASTNode(node);
            return result;
        }
    }
}
