/*
 * Represents an ALTER TABLE statement: one target table plus a non-empty, ordered list of changes.
 * It prints as the table followed by the changes separated by commas. The constructor enforces
 * both requirements, and Builder.build delegates to it, so a Builder missing either value throws
 * IllegalArgumentException at build time. Instances are immutable; newBuilder seeds a Builder with
 * the current table, changes and parse-tree node for making a modified copy. Equality and hashing
 * cover the table and the change list, in order.
 */
package net.sf.jsqlparser.statement.alter;

import com.fasterxml.jackson.annotation.JsonCreator;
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
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "ALTER TABLE t expr, expr".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alter extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    protected final ImmutableList<AlterExpression> alterExpressions;

    @JsonCreator
    public Alter(@JsonProperty("table") Table table,
                 @JsonProperty("alterExpressions") List<AlterExpression> alterExpressions) {
        // Checked before any field is assigned, and the table is checked first, so when both
        // values are missing the message names the table.
        if (table == null) {
            throw new IllegalArgumentException("illegal Alter table can't be null");
        }
        // Null and empty are both refused, so the printed text always has at least one change
        // after the table name.
        if (alterExpressions == null || alterExpressions.isEmpty()) {
            throw new IllegalArgumentException("illegal Alter alterExpressions can't be empty");
        }
        this.table = table;
        this.alterExpressions = ImmutableUtil.toImmutable(alterExpressions);
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<AlterExpression> getAlterExpressions() {
        return alterExpressions;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Alter acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The single space and the ", " separator place the changes after the table name. For a
        // table printing as t with changes printing as E1 and E2, the text is "ALTER TABLE t E1,
        // E2".
        return "ALTER TABLE " + table + " "
                + alterExpressions.stream().map(AlterExpression::toString).collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Alter that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(alterExpressions, that.alterExpressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, alterExpressions);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Alter;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Alter source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<AlterExpression> alterExpressions;

        private Builder() {
        }

        private Builder(Alter source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            // Shares the source's immutable list; a later withAlterExpressions call replaces the
            // whole list rather than adding to it.
            this.alterExpressions = source.alterExpressions;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withAlterExpressions(List<AlterExpression> alterExpressions) {
            this.alterExpressions = alterExpressions;
            return this;
        }

        @Override
        public Alter build() {
            Alter result = new Alter(table, alterExpressions);
            result.setASTNode(node);
            return result;
        }
    }
}
