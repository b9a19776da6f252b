/*
 * Renders StrToValue over any MDX expression, optionally adding the CONSTRAINED flag. The
 * one-argument constructor leaves the flag false.
 */
package com.selsavan.datashared.mdx.function.numeric;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class StrToValue implements NumericExpression {
    private final MDXExpression expression;
    private final boolean constrained;

    public StrToValue(MDXExpression expression) {
        this(expression, false);
    }

    public StrToValue(MDXExpression expression, boolean constrained) {
        this.expression = ExpressionUtil.requireNonNull(expression, "expression");
        this.constrained = constrained;
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        stringBuilder.append("StrToValue(");
        expression.toMdx(stringBuilder);
        // For an argument rendering as E, the output is StrToValue(E), or StrToValue(E,
        // CONSTRAINED) when the flag is set. The argument can be any MDXExpression, not only a
        // numeric one.
        if (constrained) {
            stringBuilder.append(", CONSTRAINED");
        }
        stringBuilder.append(")");
    }
}
