/*
 * Renders DistinctCount over a single set expression, writing DistinctCount(S) for a set that
 * renders as S. It takes no second argument or flag.
 */
package com.selsavan.datashared.mdx.function.numeric;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class DistinctCount implements NumericExpression {
    private final SetExpression setExpression;

    public DistinctCount(SetExpression setExpression) {
        // The set is fixed at construction, and toMdx writes it with no further null check.
        this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        stringBuilder.append("DistinctCount(");
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
