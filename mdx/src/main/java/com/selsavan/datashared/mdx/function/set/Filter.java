package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**The provided {@link SetExpression} returned by Filter() must return null in order for it to be removed
 * Very little exists in how to construct anything meaningful around a filter expression.
 *
 */
public class Filter implements SetExpression{

    private final SetExpression setExpression;
    private final LogicalExpression logicalExpression;


    /**The provided {@link SetExpression} returned by Filter() must return null in order for it to be removed
     * @param setExpression A valid {@link SetExpression}.
     * @param logicalExpression Very little exists in how to construct anything meaningful around a filter expression.
     */
    public Filter(SetExpression setExpression, LogicalExpression logicalExpression) {
        // Both parts are required because toMdx writes each unconditionally. The output has the
        // form Filter(set, condition).
        this.setExpression = requireNonNull(setExpression, "setExpression");
        this.logicalExpression = requireNonNull(logicalExpression, "logicalExpression");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Filter(");
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");

        // The condition is written exactly as it renders itself, with no parentheses added around
        // it.
        logicalExpression.toMdx(stringBuilder);

        stringBuilder.append(")");
    }
}
