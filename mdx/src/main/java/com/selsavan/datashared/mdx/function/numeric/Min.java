/*
 * Renders the MDX Min call over a set, with an optional numeric expression as a second argument.
 * The one-argument constructor leaves that expression null, and toMdx then writes only Min(set).
 */
package com.selsavan.datashared.mdx.function.numeric;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Min implements NumericExpression {
    private final SetExpression setExpression;
    private final NumericExpression numericExpression;

    public Min(SetExpression setExpression) {
        this(setExpression, null);
    }

    public Min(SetExpression setExpression, NumericExpression numericExpression) {
        this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
        this.numericExpression = numericExpression;
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        stringBuilder.append("Min(");
        setExpression.toMdx(stringBuilder);
        // With set S and numeric N the output is Min(S, N). The comma is only written when N is
        // present, so a null N leaves no trailing separator.
        if (numericExpression != null) {
            stringBuilder.append(", ");
            numericExpression.toMdx(stringBuilder);
        }
        stringBuilder.append(")");
    }
}
