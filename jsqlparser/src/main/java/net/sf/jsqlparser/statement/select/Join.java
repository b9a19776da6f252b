/*
 * Models one join of a FROM clause as an immutable node: eight keyword flags, the required
 * right-hand FromItem, and an optional ON expression, USING column list and KSQL join window. The
 * constructor only requires the right item and places no rule on which flags may be combined.
 * toString turns the flags into keywords with fixed precedence and ignores most of them for a
 * simple join. equals and hashCode compare every flag, so two joins can print alike yet differ.
 * The Builder copies every field and the parse node and rebuilds through the same constructor.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * One join of a FROM clause. A simple join is a comma join: its owner prints ", item" rather than
 * " JOIN item".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Join extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Marks a comma join; when true, toString uses only outer and rightItem.
     */
    protected final boolean simple;
    protected final boolean inner;
    protected final boolean left;
    protected final boolean right;
    protected final boolean full;
    protected final boolean outer;
    protected final boolean cross;
    protected final boolean natural;
    protected final FromItem rightItem;
    protected final Expression onExpression;
    protected final ImmutableList<Column> usingColumns;
    /**
     * Optional window printed after WITHIN; it comes before ON in the output.
     */
    protected final KSQLJoinWindow joinWindow;

    @JsonCreator
    public Join(@JsonProperty("simple") boolean simple,
                @JsonProperty("inner") boolean inner,
                @JsonProperty("left") boolean left,
                @JsonProperty("right") boolean right,
                @JsonProperty("full") boolean full,
                @JsonProperty("outer") boolean outer,
                @JsonProperty("cross") boolean cross,
                @JsonProperty("natural") boolean natural,
                @JsonProperty("rightItem") FromItem rightItem,
                @JsonProperty("onExpression") Expression onExpression,
                @JsonProperty("usingColumns") List<Column> usingColumns,
                @JsonProperty("joinWindow") KSQLJoinWindow joinWindow) {
        // The right item is the only required part; toString and equals use it without null
        // checks.
        if (rightItem == null) {
            throw new IllegalArgumentException("illegal Join right item can't be null");
        }
        this.simple = simple;
        this.inner = inner;
        this.left = left;
        this.right = right;
        this.full = full;
        this.outer = outer;
        this.cross = cross;
        this.natural = natural;
        this.rightItem = rightItem;
        this.onExpression = onExpression;
        // USING columns are stored via ImmutableUtil.toImmutable, and toString calls isEmpty on
        // the result to decide whether to print USING.
        this.usingColumns = ImmutableUtil.toImmutable(usingColumns);
        this.joinWindow = joinWindow;
    }

    public boolean isSimple() {
        return simple;
    }

    public boolean isInner() {
        return inner;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isFull() {
        return full;
    }

    public boolean isOuter() {
        return outer;
    }

    public boolean isCross() {
        return cross;
    }

    public boolean isNatural() {
        return natural;
    }

    public FromItem getRightItem() {
        return rightItem;
    }

    public Expression getOnExpression() {
        return onExpression;
    }

    public ImmutableList<Column> getUsingColumns() {
        return usingColumns;
    }

    public KSQLJoinWindow getJoinWindow() {
        return joinWindow;
    }

    @Override
    public Join acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Printed without the leading separator, e.g. "LEFT JOIN t2 ON a = b", or just "t2" for a
     * simple join.
     */
    @Override
    public String toString() {
        // A simple join prints only an optional OUTER and the right item; NATURAL, the side flags,
        // ON, USING and the window are all ignored here.
        if (simple) {
            return (outer ? "OUTER " : "") + rightItem;
        }
        StringBuilder b = new StringBuilder();
        if (natural) {
            b.append("NATURAL ");
        }
        // Only one side keyword is printed, chosen in the order RIGHT, FULL, LEFT, CROSS, so with
        // both left and right set the text says RIGHT alone.
        b.append(right ? "RIGHT " : full ? "FULL " : left ? "LEFT " : cross ? "CROSS " : "");
        // OUTER wins over INNER when both are set. Example: left and outer set, right item t2 and
        // ON a = b print LEFT OUTER JOIN t2 ON a = b.
        b.append(outer ? "OUTER " : inner ? "INNER " : "");
        b.append("JOIN ").append(rightItem);
        // The optional parts follow the fixed order WITHIN window, ON expression, USING columns,
        // and each is printed only when present, so ON and USING can both appear.
        if (joinWindow != null) {
            b.append(" WITHIN ").append(joinWindow);
        }
        if (onExpression != null) {
            b.append(" ON ").append(onExpression);
        }
        if (!usingColumns.isEmpty()) {
            b.append(" USING ").append(PlainSelect.getStringList(usingColumns, true, true));
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // All eight flags take part, so a join with left and right both set is not equal to one
        // with only right set, though both print RIGHT JOIN.
        return this == o || o instanceof Join that && that.canEqual(this) && simple == that.simple
                && inner == that.inner && left == that.left && right == that.right && full == that.full
                && outer == that.outer && cross == that.cross && natural == that.natural
                && Objects.equals(rightItem, that.rightItem) && Objects.equals(onExpression, that.onExpression)
                && Objects.equals(usingColumns, that.usingColumns) && Objects.equals(joinWindow, that.joinWindow);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, keeping the two consistent; the
        // parse node is left out of both.
        return Objects.hash(simple, inner, left, right, full, outer, cross, natural, rightItem, onExpression,
                usingColumns, joinWindow);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Join;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Join source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private boolean simple;
        private boolean inner;
        private boolean left;
        private boolean right;
        private boolean full;
        private boolean outer;
        private boolean cross;
        private boolean natural;
        private FromItem rightItem;
        private Expression onExpression;
        private List<Column> usingColumns;
        private KSQLJoinWindow joinWindow;

        private Builder() {
        }

        /**
         * Copies all twelve values and the parse node, so newBuilder followed by build yields an
         * equal join tied to the same node.
         */
        private Builder(Join source) {
            if (source == null) {
                return;
            }
            this.simple = source.simple;
            this.inner = source.inner;
            this.left = source.left;
            this.right = source.right;
            this.full = source.full;
            this.outer = source.outer;
            this.cross = source.cross;
            this.natural = source.natural;
            this.rightItem = source.rightItem;
            this.onExpression = source.onExpression;
            this.usingColumns = source.usingColumns;
            this.joinWindow = source.joinWindow;
            this.node = source.node;
        }

        /**
         * The flag setters do not clear one another: calling withLeft and then withRight leaves
         * both true.
         */
        public Builder withSimple(boolean simple) {
            this.simple = simple;
            return this;
        }

        public Builder withInner(boolean inner) {
            this.inner = inner;
            return this;
        }

        public Builder withLeft(boolean left) {
            this.left = left;
            return this;
        }

        public Builder withRight(boolean right) {
            this.right = right;
            return this;
        }

        public Builder withFull(boolean full) {
            this.full = full;
            return this;
        }

        public Builder withOuter(boolean outer) {
            this.outer = outer;
            return this;
        }

        public Builder withCross(boolean cross) {
            this.cross = cross;
            return this;
        }

        public Builder withNatural(boolean natural) {
            this.natural = natural;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withRightItem(FromItem rightItem) {
            this.rightItem = rightItem;
            return this;
        }

        public Builder withOnExpression(Expression onExpression) {
            this.onExpression = onExpression;
            return this;
        }

        public Builder withUsingColumns(List<Column> usingColumns) {
            this.usingColumns = usingColumns;
            return this;
        }

        public Builder withJoinWindow(KSQLJoinWindow joinWindow) {
            this.joinWindow = joinWindow;
            return this;
        }

        @Override
        public Join build() {
            // A builder without a right item fails here with IllegalArgumentException from the
            // constructor; no other field is required.
            Join result = new Join(simple, inner, left, right, full, outer, cross, natural, rightItem, onExpression,
                    usingColumns, joinWindow);
            result.setASTNode(node);
            return result;
        }
    }
}
