/*
 * Renders positional access into a tuple as tuple.Item(index). Both the tuple and the index are
 * MDX expressions that write themselves in place, so a tuple rendering as T with an index
 * rendering as 0 gives T.Item(0).
 */
package com.selsavan.datashared.mdx.function.member;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.TupleExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Item implements MemberExpression {

    private final TupleExpression tupleExpression;
    private final NumericExpression indexExpression;

    public Item(TupleExpression tupleExpression, NumericExpression indexExpression) {
        this.tupleExpression = ExpressionUtil.requireNonNull(tupleExpression, "tupleExpression");
        this.indexExpression = ExpressionUtil.requireNonNull(indexExpression, "indexExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        tupleExpression.toMdx(stringBuilder);
        // The index is an expression rather than an int, so its own toMdx writes it between the
        // parentheses.
        stringBuilder.append(".Item(");
        indexExpression.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
