/*
 * Models an OPTIMIZE FOR clause that holds one row count and prints it as "OPTIMIZE FOR n ROWS".
 * The count is stored without any range check, so zero or negative values print as given. Equality
 * and hashing rest on the count alone, not on the AST node. The Builder copies the count and node
 * from an existing instance, and build() makes a new instance from them.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * DB2 OPTIMIZE FOR n ROWS.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptimizeFor extends ASTNodeAccessImpl implements JsqlObject {

    protected final long rowCount;

    @JsonCreator
    public OptimizeFor(@JsonProperty("rowCount") long rowCount) {
        this.rowCount = rowCount;
    }

    public long getRowCount() {
        return rowCount;
    }

    @Override
    public OptimizeFor acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: a count of 50 prints "OPTIMIZE FOR 50 ROWS". The word ROWS is fixed, even for a
        // count of 1.
        return "OPTIMIZE FOR " + rowCount + " ROWS";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof OptimizeFor that && that.canEqual(this)
                && that.rowCount == rowCount;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit count into an int, which stays consistent with the
        // count-only equals.
        return Long.hashCode(rowCount);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof OptimizeFor;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(OptimizeFor source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private long rowCount;

        private Builder() {
        }

        /**
         * A null source leaves the count at 0, which builds "OPTIMIZE FOR 0 ROWS".
         */
        private Builder(OptimizeFor source) {
            if (source == null) {
                return;
            }
            this.rowCount = source.rowCount;
            this.node = source.node;
        }

        public Builder withRowCount(long rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        @Override
        public OptimizeFor build() {
            OptimizeFor result = new OptimizeFor(rowCount);
            result.setASTNode(node);
            return result;
        }
    }
}
