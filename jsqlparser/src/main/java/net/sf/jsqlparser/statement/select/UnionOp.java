/*
 * Describes the UNION set operator with two independent flags, ALL and DISTINCT. It plugs into
 * set-operation visiting through accept and into the general visitors through acceptJsqlVisitor.
 * The Builder copies the flags and parse-tree node from an existing instance and creates a new
 * node on build. No combination of flags is rejected.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * UNION, UNION ALL or UNION DISTINCT.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnionOp extends ASTNodeAccessImpl implements SetOperation {

    /**
     * Set when ALL follows UNION; printed before DISTINCT.
     */
    protected final boolean all;
    protected final boolean distinct;

    @JsonCreator
    public UnionOp(@JsonProperty("all") boolean all, @JsonProperty("distinct") boolean distinct) {
        this.all = all;
        this.distinct = distinct;
    }

    public boolean isAll() {
        return all;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public SetOperation accept(SetOperationVisitor visitor) {
        return visitor.visitSetOp(this);
    }

    @Override
    public UnionOp acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Flags print in a fixed order: all=false, distinct=false gives "UNION", and all=false,
        // distinct=true gives "UNION DISTINCT".
        return "UNION" + (all ? " ALL" : "") + (distinct ? " DISTINCT" : "");
    }

    @Override
    public boolean equals(Object o) {
        // The primitive flags are compared with ==, and calling canEqual on the other side keeps
        // equality symmetric with subclasses.
        return this == o || o instanceof UnionOp that && that.canEqual(this) && all == that.all
                && distinct == that.distinct;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes both booleans; it uses the same two fields as equals.
        return Objects.hash(all, distinct);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof UnionOp;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(UnionOp source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        /**
         * Both flags default to false, so builder().build() yields a plain UNION.
         */
        private boolean all;
        private boolean distinct;

        private Builder() {
        }

        /**
         * With a null source, the flags keep their false defaults.
         */
        private Builder(UnionOp source) {
            if (source == null) {
                return;
            }
            this.all = source.all;
            this.distinct = source.distinct;
            this.node = source.node;
        }

        public Builder withAll(boolean all) {
            this.all = all;
            return this;
        }

        public Builder withDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        @Override
        public UnionOp build() {
            // The constructor has no checks, so build never throws.
            UnionOp result = new UnionOp(all, distinct);
            result.setASTNode(node);
            return result;
        }
    }
}
