/*
 * Represents the ENABLE or DISABLE state that can follow a constraint, stored as one immutable
 * flag and printed as a single keyword. The flag alone drives toString, equality and hashing. The
 * Builder copies it together with the parse-tree node when deriving a changed instance.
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
public class EnableConstraint extends ASTNodeAccessImpl implements ConstraintState {

    /**
     * False means ENABLE; the Builder starts with false, so builder().build() gives an ENABLE
     * state unless withDisable(true) is called.
     */
    protected final boolean disable;

    @JsonCreator
    public EnableConstraint(@JsonProperty("disable") boolean disable) {
        this.disable = disable;
    }

    public boolean isDisable() {
        return disable;
    }

    @Override
    public EnableConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // AlterExpression prefixes each state with a space, so a constraint list of
        // [EnableConstraint(true), ValidateConstraint(true)] prints as " DISABLE NOVALIDATE" after
        // the rest of its text.
        return disable ? "DISABLE" : "ENABLE";
    }

    @Override
    public boolean equals(Object o) {
        // The other object's canEqual must accept this one as well, so a subclass can opt out of
        // equality with plain instances; the parse-tree node plays no part.
        return this == o || o instanceof EnableConstraint that && that.canEqual(this)
                && disable == that.disable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(disable);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof EnableConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(EnableConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private boolean disable;

        private Builder() {
        }

        private Builder(EnableConstraint source) {
            if (source == null) {
                return;
            }
            this.disable = source.disable;
            this.node = source.node;
        }

        public Builder withDisable(boolean disable) {
            this.disable = disable;
            return this;
        }

        @Override
        public EnableConstraint build() {
            EnableConstraint result = new EnableConstraint(disable);
            result.setASTNode(node);
            return result;
        }
    }
}
