/*
 * Represents an inline VALUES table in a FROM clause: rows of expressions, an optional alias and
 * optional column names. Construction goes through a five-argument constructor with two paths. The
 * validating path requires the rows and replaces every column name with JsqlUtil.parseName's
 * result. The other path skips that work and records the given preValidated flag. The JSON creator
 * feeds the serialized "v" value back in as preValidated, while the Builder always takes the
 * validating path. equals and hashCode compare column names after lowercasing and
 * JsqlUtil.removeQuotes, and neither validation flag takes part in equality.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * "(VALUES (1, 2), (3, 4)) [alias][(col1, col2)]" as a FROM item. The column names are validated.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValuesList extends ASTNodeAccessImpl implements FromItem, ValidatedJsqlObject {

    /**
     * The flag passed in by the caller, kept separate from validated; it is not written to JSON.
     */
    protected final boolean preValidated;
    /**
     * Serialized under "v" as a number, which the JSON creator reads back as preValidated, so a
     * validated node skips revalidation on deserialization.
     */
    protected final boolean validated;
    protected final MultiExpressionList multiExpressionList;
    protected final Alias alias;
    protected final ImmutableList<String> columnNames;

    @JsonCreator
    protected ValuesList(@JsonProperty("v") boolean preValidated,
                         @JsonProperty("multiExpressionList") MultiExpressionList multiExpressionList,
                         @JsonProperty("alias") Alias alias,
                         @JsonProperty("columnNames") List<String> columnNames) {
        // skipValidation is false here, so whether JSON input is checked depends only on the
        // incoming "v" value.
        this(false, preValidated, multiExpressionList, alias, columnNames);
    }

    protected ValuesList(boolean skipValidation, boolean preValidated, MultiExpressionList multiExpressionList,
                         Alias alias, List<String> columnNames) {
        this.preValidated = preValidated;
        // Either flag skips both the row null check and the name parsing. validated then mirrors
        // preValidated, so skipValidation=true with preValidated=false leaves validated false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            if (multiExpressionList == null) {
                throw new IllegalArgumentException("illegal ValuesList rows can't be null");
            }
            // Null column names are allowed and skip parsing; any non-null list is rebuilt name by
            // name.
            if (columnNames != null) {
                List<String> parsedNames = new ArrayList<>();
                for (String name : columnNames) {
                    String parsed = JsqlUtil.parseName(name);
                    // A null from parseName rejects the whole node, and the message quotes the
                    // original name.
                    if (parsed == null) {
                        throw new IllegalArgumentException(
                                String.format("illegal ValuesList column name \"%s\"", name));
                    }
                    parsedNames.add(parsed);
                }
                // The stored names are the parsed forms, not the caller's strings.
                columnNames = parsedNames;
            }
            this.validated = true;
        }
        this.multiExpressionList = multiExpressionList;
        this.alias = alias;
        // ImmutableUtil.toImmutable receives either the caller's list or the parsed copy,
        // depending on the branch taken.
        this.columnNames = ImmutableUtil.toImmutable(columnNames);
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

    public MultiExpressionList getMultiExpressionList() {
        return multiExpressionList;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public ImmutableList<String> getColumnNames() {
        return columnNames;
    }

    @Override
    public FromItem accept(FromItemVisitor visitor) {
        return visitor.visitFromItem(this);
    }

    @Override
    public ValuesList acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each row is rendered by PlainSelect.getStringList with both flags true, and the rows are
        // joined with ", ".
        String rows = multiExpressionList.getExprList().stream()
                .map(row -> PlainSelect.getStringList(row.getExpressions(), true, true))
                .collect(Collectors.joining(", "));
        // Column names are printed through the same getStringList call, directly after the alias,
        // and only when the list is non-empty.
        return "(VALUES " + rows + ")" + (alias != null ? alias.toString() : "")
                + (columnNames.isEmpty() ? "" : PlainSelect.getStringList(columnNames, true, true));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the rows, the alias and the normalized column names. preValidated and validated
        // are ignored, so a validated node and a pre-validated node with the same content are
        // equal.
        return this == o || o instanceof ValuesList that && that.canEqual(this)
                && Objects.equals(multiExpressionList, that.multiExpressionList)
                && Objects.equals(alias, that.alias)
                && Objects.equals(getNormalizedColumnNames(), that.getNormalizedColumnNames());
    }

    @Override
    public int hashCode() {
        // Hashes the normalized names to stay consistent with equals.
        return Objects.hash(multiExpressionList, alias, getNormalizedColumnNames());
    }

    @JsonIgnore
    public List<String> getNormalizedColumnNames() {
        // Lowercases before calling removeQuotes, so ["Col1"] and ["col1"] both normalize to
        // ["col1"].
        return columnNames.stream().map(n -> JsqlUtil.removeQuotes(n.toLowerCase())).collect(Collectors.toList());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ValuesList;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ValuesList source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private MultiExpressionList multiExpressionList;
        private Alias alias;
        private List<String> columnNames;

        private Builder() {
        }

        private Builder(ValuesList source) {
            if (source == null) {
                return;
            }
            this.multiExpressionList = source.multiExpressionList;
            this.alias = source.alias;
            // Copies the already parsed names; build runs them through parseName again.
            this.columnNames = source.columnNames;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withMultiExpressionList(MultiExpressionList multiExpressionList) {
            this.multiExpressionList = multiExpressionList;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.NAME_LIST)
        public Builder withColumnNames(List<String> columnNames) {
            this.columnNames = columnNames;
            return this;
        }

        @Override
        public ValuesList build() {
            // Passes false for both flags, so every builder-made node is validated and marked
            // validated.
            ValuesList result = new ValuesList(false, false, multiExpressionList, alias, columnNames);
            result.setASTNode(node);
            return result;
        }
    }
}
