package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Distinct implements SetExpression {

    private final SetExpression setExpression;

    /**
     * Returns a set with duplicate tuples removed from the given SetExpression.
     * <br /><br />
     * If the input set is hierarchized, the output set is hierarchized. If the input set is sorted, the output set is sorted.
     * If the input set is neither sorted nor hierarchized, the order of the output set is not guaranteed.
     * @param setExpression A valid {@link SetExpression}.
     */
    public Distinct(SetExpression setExpression) {
        // Required because toMdx writes it unconditionally. The output is always Distinct(set).
        this.setExpression = requireNonNull(setExpression, "setExpression");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Distinct(");
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
