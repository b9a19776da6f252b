/*
 * Immutable node for a CASE expression with an optional switch operand, a list of WHEN clauses and
 * an optional ELSE branch. The constructor stores the clause list as an ImmutableList obtained
 * from ImmutableUtil.toImmutable. Nodes are made by the Jackson creator, by Builder, or by the
 * caseExpr and caseWhen factories, which both go through Builder. newBuilder starts from the
 * current fields and parser node.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * CASE [switch] WHEN ... THEN ... [ELSE ...] END.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseExpression extends ASTNodeAccessImpl implements Expression {

    protected final Expression switchExpression;
    protected final ImmutableList<WhenClause> whenClauses;
    protected final Expression elseExpression;

    @JsonCreator
    protected CaseExpression(@JsonProperty(value = "switchExpression") Expression switchExpression,
                             @JsonProperty(value = "whenClauses") List<WhenClause> whenClauses,
                             @JsonProperty(value = "elseExpression") Expression elseExpression) {
        this.switchExpression = switchExpression;
        // Converts whatever List the builder or Jackson supplied, such as the fixed-size view from
        // Arrays.asList, into the ImmutableList type that the getter exposes.
        this.whenClauses = ImmutableUtil.toImmutable(whenClauses);
        this.elseExpression = elseExpression;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public CaseExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getSwitchExpression() {
        return switchExpression;
    }

    public ImmutableList<WhenClause> getWhenClauses() {
        return whenClauses;
    }

    public Expression getElseExpression() {
        return elseExpression;
    }

    @Override
    public String toString() {
        // A null switch drops the operand and its trailing space, and a null else drops the ELSE
        // part. With switch x and else 0, the text begins "CASE x " and ends " ELSE 0 END". The
        // clauses go through FunctionBase.join with a single-space separator.
        return "CASE " + (switchExpression != null ? switchExpression + " " : "")
                + FunctionBase.join(whenClauses, " ")
                + (elseExpression != null ? " ELSE " + elseExpression : "") + " END";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaseExpression)) {
            return false;
        }
        CaseExpression that = (CaseExpression) o;
        // The clause lists are compared element by element in order, so the same WHEN clauses in a
        // different order give unequal expressions.
        return that.canEqual(this) && Objects.equals(switchExpression, that.switchExpression)
                && whenClauses.equals(that.whenClauses) && Objects.equals(elseExpression, that.elseExpression);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects get equal hashes.
        return Objects.hash(switchExpression, whenClauses, elseExpression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CaseExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CaseExpression caseExpression) {
        return new Builder(caseExpression);
    }

    public static CaseExpression caseExpr(Expression switchExpression, List<WhenClause> whenClauses,
                                          Expression elseExpression) {
        // The arguments are handed to the builder unchanged, and build passes them straight to the
        // constructor.
        return builder().withSwitchExpression(switchExpression).withWhenClauses(whenClauses)
                .withElseExpression(elseExpression).build();
    }

    public static CaseExpression caseWhen(Expression switchExpression, Expression elseExpression,
                                          WhenClause... whenClauses) {
        // The clauses are the last, varargs parameter, so the switch and else operands come first;
        // passing null for either leaves that part out of the printed text.
        return caseExpr(switchExpression, Arrays.asList(whenClauses), elseExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression switchExpression;
        private List<WhenClause> whenClauses;
        private Expression elseExpression;

        private Builder() {
        }

        private Builder(CaseExpression source) {
            if (source == null) {
                return;
            }
            this.switchExpression = source.switchExpression;
            // The source's ImmutableList is reused as is; the builder replaces the reference only
            // when a with method is called and never edits the list.
            this.whenClauses = source.whenClauses;
            this.elseExpression = source.elseExpression;
            this.node = source.node;
        }

        public Builder withSwitchExpression(Expression switchExpression) {
            this.switchExpression = switchExpression;
            return this;
        }

        public Builder withWhenClauses(List<WhenClause> whenClauses) {
            this.whenClauses = whenClauses;
            return this;
        }

        public Builder withWhenClauses(WhenClause... whenClauses) {
            // Arrays.asList gives a fixed-size list backed by the varargs array.
            this.whenClauses = Arrays.asList(whenClauses);
            return this;
        }

        public Builder withElseExpression(Expression elseExpression) {
            this.elseExpression = elseExpression;
            return this;
        }

        @Override
        public CaseExpression build() {
            CaseExpression caseExpression = new CaseExpression(switchExpression, whenClauses, elseExpression);
            // The parser node is attached after construction because the Jackson-facing
            // constructor does not accept it.
            caseExpression.setASTNode(node);
            return caseExpression;
        }
    }
}
