package net.sf.jsqlparser.expression.operators.relational;

import com.google.common.collect.ImmutableList;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * Holds the elements of {@link ExpressionList}. The getter lives in this non-generic class so that
 * it keeps its {@code ImmutableList<Expression>} type on a raw {@code ExpressionList} receiver
 * (members of a raw generic type are erased, inherited ones from a non-generic class are not).
 */
public abstract class ExpressionListBase extends ASTNodeAccessImpl {

    protected final ImmutableList<Expression> expressions;

    protected ExpressionListBase(List<Expression> expressions) {
        this.expressions = ImmutableUtil.toImmutable(expressions);
    }

    public ImmutableList<Expression> getExpressions() {
        return expressions;
    }
}
