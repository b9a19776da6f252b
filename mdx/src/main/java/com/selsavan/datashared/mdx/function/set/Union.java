package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Joins the sets in order; when all is set the joined sets are enclosed in braces.
 */
public class Union implements SetExpression {
    private final List<SetExpression> setExpressions;
    private final boolean all;

    /**
     * List.of rejects null elements before the non-empty check runs.
     */
    public Union(SetExpression... setExpressions) {
        this(List.of(setExpressions));
    }

    public Union(List<SetExpression> setExpressions) {
        this(false, setExpressions);
    }

    public Union(boolean all, SetExpression... setExpressions) {
        this(all, List.of(setExpressions));
    }

    public Union(boolean all, List<SetExpression> setExpressions) {
        this.all = all;
        this.setExpressions = ExpressionUtil.requireNonNullNonEmptyList(setExpressions, "setExpressions");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        Iterator<SetExpression> expressionIterator = setExpressions.iterator();
        // Example: A, B, C gives "A + B + C", or "{A , B , C}" when all is set.
        String delimiter = all ? " , " : " + ";
        if (all) {
            stringBuilder.append('{');
        }
        while (expressionIterator.hasNext()) {
            expressionIterator.next().toMdx(stringBuilder);
            if (expressionIterator.hasNext()) {
                stringBuilder.append(delimiter);
            }
        }
        if (all) {
            stringBuilder.append('}');
        }
    }
}
