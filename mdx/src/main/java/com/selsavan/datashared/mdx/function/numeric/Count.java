/*
 * Renders Count over a set, adding the EXCLUDEEMPTY flag when requested. The one-argument
 * constructor defaults the flag to false.
 */
package com.selsavan.datashared.mdx.function.numeric;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Count implements NumericExpression {
    private final SetExpression setExpression;
    private final boolean excludeEmpty;

    public Count(SetExpression setExpression) {
        this(setExpression, false);
    }

    public Count(SetExpression setExpression, boolean excludeEmpty) {
        this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
        this.excludeEmpty = excludeEmpty;
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        stringBuilder.append("Count(");
        setExpression.toMdx(stringBuilder);
        // For a set S the output is Count(S) when the flag is false and Count(S, EXCLUDEEMPTY)
        // when it is true. Nothing is written for the false case.
        if (excludeEmpty) {
            stringBuilder.append(", EXCLUDEEMPTY");
        }
        stringBuilder.append(")");
    }
}
