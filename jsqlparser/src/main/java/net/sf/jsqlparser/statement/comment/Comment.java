/*
 * Represents a COMMENT ON statement that attaches a string literal to a table or a column. The
 * constructor requires the comment text and at least one target. The Builder funnels into that
 * constructor, so missing values surface only at build time. When printing, a set table takes
 * precedence and the column is left out, yet equality and hashing compare table, column and
 * comment alike. Visitors reach it through accept and both acceptJsqlVisitor overloads.
 */
package net.sf.jsqlparser.statement.comment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;

/**
 * "COMMENT ON TABLE t IS 'text'" or "COMMENT ON COLUMN t.c IS 'text'".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    /**
     * May be null when the table is set; the constructor does not forbid setting both.
     */
    protected final Column column;
    protected final StringValue comment;

    @JsonCreator
    public Comment(@JsonProperty("table") Table table,
                   @JsonProperty("column") Column column,
                   @JsonProperty("comment") StringValue comment) {
        // Checked before the targets, so when everything is missing the error names the comment.
        if (comment == null) {
            throw new IllegalArgumentException("illegal Comment comment can't be null");
        }
        // Only the case where both targets are null is rejected; either one alone, or both
        // together, passes.
        if (table == null && column == null) {
            throw new IllegalArgumentException("illegal Comment needs a table or a column");
        }
        this.table = table;
        this.column = column;
        this.comment = comment;
    }

    public Table getTable() {
        return table;
    }

    public Column getColumn() {
        return column;
    }

    public StringValue getComment() {
        return comment;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Comment acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // With a table printing as t and a comment printing as 'x', the text is "COMMENT ON TABLE
        // t IS 'x'"; with only a column printing as t.c, it is "COMMENT ON COLUMN t.c IS 'x'".
        // When both are set the table branch wins, so two instances can print the same yet be
        // unequal because their columns differ.
        return "COMMENT ON " + (table != null ? "TABLE " + table : "COLUMN " + column) + " IS " + comment;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Comment that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(column, that.column)
                && Objects.equals(comment, that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, column, comment);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Comment;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Comment source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private Column column;
        private StringValue comment;

        private Builder() {
        }

        private Builder(Comment source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.column = source.column;
            this.comment = source.comment;
            this.node = source.node;
        }

        /**
         * Neither withTable nor withColumn is marked required, since either target alone satisfies
         * the constructor.
         */
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        public Builder withColumn(Column column) {
            this.column = column;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withComment(StringValue comment) {
            this.comment = comment;
            return this;
        }

        @Override
        public Comment build() {
            // Throws IllegalArgumentException when the comment is unset or both targets are unset.
            Comment result = new Comment(table, column, comment);
            result.setASTNode(node);
            return result;
        }
    }
}
