/*
 * Represents the DEFERRABLE or NOT DEFERRABLE state after a constraint as an immutable flag, with
 * a Builder for copies. When not is true the text is "NOT DEFERRABLE", otherwise "DEFERRABLE".
 * Equality and hashing use only that flag.
 */
package net.sf.jsqlparser.statement.alter;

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

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeferrableConstraint extends ASTNodeAccessImpl implements ConstraintState {

    /**
     * True selects the negated form; the Builder's field starts at false, so builder().build()
     * yields a plain DEFERRABLE.
     */
    protected final boolean not;

    @JsonCreator
    public DeferrableConstraint(@JsonProperty("not") boolean not) {
        this.not = not;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    public DeferrableConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Both forms are printed without a leading space; AlterExpression adds the space before
        // each state when it assembles its text.
        return not ? "NOT DEFERRABLE" : "DEFERRABLE";
    }

    @Override
    public boolean equals(Object o) {
        // A primitive flag needs no null check. Two instances with the same flag are equal
        // whatever parse-tree node each carries, provided the other side's canEqual accepts this
        // one.
        return this == o || o instanceof DeferrableConstraint that && that.canEqual(this) && not == that.not;
    }

    @Override
    public int hashCode() {
        return Objects.hash(not);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof DeferrableConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(DeferrableConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private boolean not;

        private Builder() {
        }

        private Builder(DeferrableConstraint source) {
            if (source == null) {
                return;
            }
            this.not = source.not;
            this.node = source.node;
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        @Override
        public DeferrableConstraint build() {
            // The constructor has no checks, so this build accepts either flag value, including
            // the default false.
            DeferrableConstraint result = new DeferrableConstraint(not);
            result.setASTNode(node);
            return result;
        }
    }
}
