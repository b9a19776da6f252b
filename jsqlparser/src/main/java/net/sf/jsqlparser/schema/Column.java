/*
 * Holds an immutable column reference, optionally qualified by a table, that can be parsed into,
 * built, visited and serialized to JSON. The constructor chain decides whether the name is checked
 * through JsqlUtil.parseName. The builder and the factories always run that check, while JSON
 * input skips it when its v flag is set. Equality lower-cases names and passes them through
 * JsqlUtil.removeQuotes, so it compares more loosely than toString prints.
 */
package net.sf.jsqlparser.schema;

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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * A column reference, optionally qualified by a table: {@code [table.]column}, names printed as
 * given (quoted names stay quoted).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Column extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * When set, validation is skipped and validated takes this value.
     */
    protected final boolean preValidated;
    protected final boolean validated;
    protected final Table table;
    protected final String columnName;

    /**
     * JSON entry point: the v property written by isValidated feeds preValidated. A column
     * serialized after validation is read back without running parseName again, while a false or
     * absent v validates the name.
     */
    @JsonCreator
    protected Column(@JsonProperty(value = "v") boolean preValidated,
                     @JsonProperty(value = "table") Table table,
                     @JsonProperty(value = "columnName") String columnName) {
        this(false, preValidated, table, columnName);
    }

    protected Column(boolean skipValidation, boolean preValidated, Table table, String columnName) {
        this.preValidated = preValidated;
        // On this path the name is stored as given and validated equals preValidated; with
        // skipValidation true and preValidated false the column ends up unvalidated.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // A null result marks the name illegal; otherwise the returned form replaces the given
            // name, so getColumnName may differ from the input.
            String parsedName = JsqlUtil.parseName(columnName);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal column name \"%s\"", columnName));
            }
            columnName = parsedName;
            this.validated = true;
        }
        this.table = table;
        this.columnName = columnName;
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

    public Table getTable() {
        return table;
    }

    public String getColumnName() {
        return columnName;
    }

    @JsonIgnore
    public String getNormalizedName() {
        // Lower-cases before JsqlUtil.removeQuotes, so Name and NAME give the same value; this is
        // the key used by equals and hashCode.
        return columnName == null ? null : JsqlUtil.removeQuotes(columnName.toLowerCase());
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public Column acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The table prints only through its qualified name, so a table alias, pivot or hint never
        // appears: a column col on db.s.t aliased x prints as db.s.t.col.
        return table == null ? columnName : table.getFullyQualifiedName(false, null) + "." + columnName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Column)) {
            return false;
        }
        Column that = (Column) o;
        // Calling canEqual on the other object keeps equality symmetric with subclasses that
        // override canEqual. The table is compared with Table.equals, which also counts its alias.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal columns hash alike.
        return Objects.hash(getNormalizedName(), table);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Column;
    }

    @Override
    public Column.Builder newBuilder() {
        return builder(this);
    }

    public static Column.Builder builder() {
        return new Column.Builder();
    }

    public static Column.Builder builder(Column column) {
        return new Column.Builder(column);
    }

    public static Column column(String columnName) {
        // The raw name goes through JsqlUtil.quoteName before build runs the validation.
        return builder().withColumnName(JsqlUtil.quoteName(columnName)).build();
    }

    public static Column column(Table table, String columnName) {
        return builder().withTable(table).withColumnName(JsqlUtil.quoteName(columnName)).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private String columnName;

        private Builder() {
        }

        private Builder(Column column) {
            // A null column gives an empty builder, the same as builder().
            if (column == null) {
                return;
            }
            this.table = column.table;
            this.columnName = column.columnName;
            // The AST node is carried over, so the rebuilt column still points at the parse node
            // of its source.
            this.node = column.node;
        }

        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        @Override
        public Column build() {
            // Always runs the parseName check. build throws IllegalArgumentException for any name
            // it rejects, including one copied from a column that skipped validation.
            Column column = new Column(false, false, table, columnName);
            column.setASTNode(node);
            return column;
        }
    }
}
