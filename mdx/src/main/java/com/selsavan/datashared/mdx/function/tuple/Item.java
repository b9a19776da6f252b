/*
 * Renders access to one tuple of a set by position as "<set>.Item(<index>)", where both the set
 * and the index are expressions that write their own MDX.
 */
package com.selsavan.datashared.mdx.function.tuple;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.TupleExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Item implements TupleExpression {
    private final SetExpression setExpression;
    private final NumericExpression indexExpression;

    public Item(SetExpression setExpression, NumericExpression indexExpression) {
        this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
        this.indexExpression = ExpressionUtil.requireNonNull(indexExpression, "indexExpression");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(".Item(");
        // The index text comes entirely from the NumericExpression, and nothing here checks its
        // range or sign.
        indexExpression.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
