/*
 * Renders the Current function of a set as "<set>.Current", appending the suffix after the set
 * writes itself.
 */
package com.selsavan.datashared.mdx.function.tuple;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.TupleExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Current implements TupleExpression {
    private final SetExpression setExpression;

    public Current(SetExpression setExpression) {
        // Rejected here so toMdx can call the set without a null check.
        this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(".Current");
    }
}
