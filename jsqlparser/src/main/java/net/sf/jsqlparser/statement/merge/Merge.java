/*
 * Models a MERGE statement as an immutable value: the constructor requires a target table, exactly
 * one source (a table or a sub-select) and an ON condition, and the getters expose the parts.
 * toString builds the SQL text from each part's own text and appends the update and insert
 * branches only when they are set. Builder gathers parts in mutable fields, or starts from an
 * existing Merge through newBuilder. Its build() runs them through the same constructor checks and
 * then reattaches the parse-tree node. Jackson also creates instances through the annotated
 * constructor, so deserialized input gets the same validation.
 */
package net.sf.jsqlparser.statement.merge;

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
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * "MERGE INTO table USING {usingTable | (select)} [alias] ON (condition) [update] [insert]"; the
 * source is either a table or a sub-select.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Merge extends ASTNodeAccessImpl implements Statement {

    /**
     * Target table; never null once constructed.
     */
    protected final Table table;
    /**
     * usingTable and usingSelect exclude each other: the constructor makes exactly one of them
     * non-null.
     */
    protected final Table usingTable;
    protected final SubSelect usingSelect;
    protected final Alias usingAlias;
    protected final Expression onCondition;
    /**
     * Both branches are optional and may be null; toString skips a null branch, so a MERGE with
     * neither ends after the ON clause.
     */
    protected final MergeUpdate mergeUpdate;
    protected final MergeInsert mergeInsert;

    /**
     * Jackson builds instances through this constructor, so JSON input passes the same checks as a
     * direct call; unknown JSON properties are ignored per the class annotation.
     */
    @JsonCreator
    public Merge(@JsonProperty("table") Table table,
                 @JsonProperty("usingTable") Table usingTable,
                 @JsonProperty("usingSelect") SubSelect usingSelect,
                 @JsonProperty("usingAlias") Alias usingAlias,
                 @JsonProperty("onCondition") Expression onCondition,
                 @JsonProperty("mergeUpdate") MergeUpdate mergeUpdate,
                 @JsonProperty("mergeInsert") MergeInsert mergeInsert) {
        // The source check compares two null tests. With usingTable set and usingSelect null it is
        // false == true, which passes. Both null (true == true) or both set (false == false)
        // throw. The alias and both branches are not checked.
        if (table == null || onCondition == null || (usingTable == null) == (usingSelect == null)) {
            throw new IllegalArgumentException("illegal Merge needs a table, one source and an ON condition");
        }
        this.table = table;
        this.usingTable = usingTable;
        this.usingSelect = usingSelect;
        this.usingAlias = usingAlias;
        this.onCondition = onCondition;
        this.mergeUpdate = mergeUpdate;
        this.mergeInsert = mergeInsert;
    }

    public Table getTable() {
        return table;
    }

    public Table getUsingTable() {
        return usingTable;
    }

    public SubSelect getUsingSelect() {
        return usingSelect;
    }

    public Alias getUsingAlias() {
        return usingAlias;
    }

    public Expression getOnCondition() {
        return onCondition;
    }

    public MergeUpdate getMergeUpdate() {
        return mergeUpdate;
    }

    public MergeInsert getMergeInsert() {
        return mergeInsert;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        // Returns what the statement visitor yields for this node, which may be a different
        // Statement.
        return visitor.visitStatement(this);
    }

    @Override
    public Merge acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        // Hands this node to the mutable visitor and returns the Merge it gives back, which
        // callers can use in place of this one.
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The source printed is whichever of usingTable and usingSelect is non-null, and the
        // constructor guarantees one is. The alias text, when present, follows the source
        // directly. The update and insert parts each get a leading space only when present.
        // Example: table t, source s, condition c and only an insert branch give "MERGE INTO t
        // USING s ON (c) " followed by the insert text.
        return "MERGE INTO " + table + " USING " + (usingTable != null ? usingTable : usingSelect)
                + (usingAlias != null ? usingAlias.toString() : "") + " ON (" + onCondition + ")"
                + (mergeUpdate != null ? " " + mergeUpdate : "") + (mergeInsert != null ? " " + mergeInsert : "");
    }

    @Override
    public boolean equals(Object o) {
        // Compares every field with null-aware equality. Calling that.canEqual(this) lets a
        // subclass that narrows canEqual refuse equality with a plain Merge in both directions.
        return this == o || o instanceof Merge that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(usingTable, that.usingTable)
                && Objects.equals(usingSelect, that.usingSelect) && Objects.equals(usingAlias, that.usingAlias)
                && Objects.equals(onCondition, that.onCondition) && Objects.equals(mergeUpdate, that.mergeUpdate)
                && Objects.equals(mergeInsert, that.mergeInsert);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal merges hash alike.
        return Objects.hash(table, usingTable, usingSelect, usingAlias, onCondition, mergeUpdate, mergeInsert);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Merge;
    }

    @Override
    public Builder newBuilder() {
        // Starts a builder preloaded with this statement's parts and AST node; building it
        // unchanged yields an equal Merge.
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Merge source) {
        return new Builder(source);
    }

    /**
     * Mutable collector for Merge parts. Nothing is checked until build(), so setters can be
     * called in any order and may leave the parts invalid in between.
     */
    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private Table usingTable;
        private SubSelect usingSelect;
        private Alias usingAlias;
        private Expression onCondition;
        private MergeUpdate mergeUpdate;
        private MergeInsert mergeInsert;

        private Builder() {
        }

        /**
         * A null source leaves every field null, the same as builder().
         */
        private Builder(Merge source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.usingTable = source.usingTable;
            this.usingSelect = source.usingSelect;
            this.usingAlias = source.usingAlias;
            this.onCondition = source.onCondition;
            this.mergeUpdate = source.mergeUpdate;
            this.mergeInsert = source.mergeInsert;
            // Copies the parse-tree node so build() can attach it to the new statement.
            this.node = source.node;
        }

        /**
         * Marked required; build() throws IllegalArgumentException if no table was set.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        /**
         * Set this or withUsingSelect, not both: build() throws when both or neither are set, so
         * switching source means setting the other one back to null.
         */
        public Builder withUsingTable(Table usingTable) {
            this.usingTable = usingTable;
            return this;
        }

        public Builder withUsingSelect(SubSelect usingSelect) {
            this.usingSelect = usingSelect;
            return this;
        }

        public Builder withUsingAlias(Alias usingAlias) {
            this.usingAlias = usingAlias;
            return this;
        }

        /**
         * Marked required; a null condition makes build() throw.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withOnCondition(Expression onCondition) {
            this.onCondition = onCondition;
            return this;
        }

        public Builder withMergeUpdate(MergeUpdate mergeUpdate) {
            this.mergeUpdate = mergeUpdate;
            return this;
        }

        public Builder withMergeInsert(MergeInsert mergeInsert) {
            this.mergeInsert = mergeInsert;
            return this;
        }

        @Override
        public Merge build() {
            // Runs the constructor checks, so an invalid combination of parts throws here rather
            // than in a setter.
            Merge result = new Merge(table, usingTable, usingSelect, usingAlias, onCondition, mergeUpdate,
                    mergeInsert);
            result.setASTNode(node);
            return result;
        }
    }
}
