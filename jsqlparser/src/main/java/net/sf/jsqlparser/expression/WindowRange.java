/*
 * Models a window frame given as BETWEEN start AND end, as an immutable syntax-tree node that
 * holds two WindowOffset bounds. Nothing is checked at construction, including whether start comes
 * before end. WindowElement prints this range in place of a single offset when one is set. Builder
 * copies both bounds and the AST node so newBuilder can derive a range with one bound replaced.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A frame given as BETWEEN start AND end.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowRange extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * The lower bound, printed after BETWEEN.
     */
    protected final WindowOffset start;
    /**
     * The upper bound, printed after AND.
     */
    protected final WindowOffset end;

    @JsonCreator
    protected WindowRange(@JsonProperty(value = "start") WindowOffset start,
                          @JsonProperty(value = "end") WindowOffset end) {
        // Either bound may be null, and it then prints as "null".
        this.start = start;
        this.end = end;
    }

    @Override
    public WindowRange acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public WindowOffset getStart() {
        return start;
    }

    public WindowOffset getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // A start of UNBOUNDED PRECEDING and an end of CURRENT ROW give "BETWEEN UNBOUNDED
        // PRECEDING AND CURRENT ROW".
        return "BETWEEN " + start + " AND " + end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowRange)) {
            return false;
        }
        WindowRange that = (WindowRange) o;
        // The order of the bounds counts: swapping start and end gives an unequal range.
        return that.canEqual(this) && Objects.equals(start, that.start) && Objects.equals(end, that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof WindowRange;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Both bounds start null, and build accepts that.
        return new Builder();
    }

    public static Builder builder(WindowRange windowRange) {
        return new Builder(windowRange);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private WindowOffset start;
        private WindowOffset end;

        private Builder() {
        }

        private Builder(WindowRange source) {
            if (source == null) {
                return;
            }
            this.start = source.start;
            this.end = source.end;
            this.node = source.node;
        }

        public Builder withStart(WindowOffset start) {
            this.start = start;
            return this;
        }

        public Builder withEnd(WindowOffset end) {
            this.end = end;
            return this;
        }

        @Override
        public WindowRange build() {
            // The node is attached after construction because the constructor takes only the two
            // bounds.
            WindowRange windowRange = new WindowRange(start, end);
            windowRange.setASTNode(node);
            return windowRange;
        }
    }
}
