package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**Returns a subset of elements from a set.
 *
 */

public class Subset implements SetExpression{

    private final SetExpression setExpression;
    private final NumericExpression start;
    private final NumericExpression count;



    /**Returns a subset of elements from a set.
     * If limit is not specified, or is not included in the original set, all elements following the specified starting element are returned.
     * If a negative value is incluided, a blank set is returned.
     * The first node of the contained in the given SetExpression starts at 0.
     * @param setExpression
     * @param start
     */
    public Subset(SetExpression setExpression, NumericExpression start) {
        this(setExpression, start, null);
    }

    /**Returns a subset of elements from a set.
     * If limit is not specified, or is not included in the original set, all elements following the specified starting element are returned.
     * If a negative value is incluided, a blank set is returned.
     * The first node of the contained in the given SetExpression starts at 0.
     * @param setExpression
     * @param start
     * @param count
     */
    public Subset(SetExpression setExpression, NumericExpression start, NumericExpression count) {
        this.setExpression = requireNonNull(setExpression, "setExpression");
        // start is required because it is always the second argument. count may be null.
        this.start = requireNonNull(start, "start");
        this.count = count;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Subset(");
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");

        start.toMdx(stringBuilder);

        // count is written only when given. For a start rendering as 0 and a count rendering as 5,
        // the output is Subset(s, 0) without the count or Subset(s, 0, 5) with it.
        if (count != null) {
            stringBuilder.append(", ");

            count.toMdx(stringBuilder);
        }

        stringBuilder.append(")");
    }
}
