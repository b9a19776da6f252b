package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;

import java.util.List;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**Returns the cross product of the given SetExpressions.
 * The columns of the resulting set are ordered as follows:
 * 1. columns from setExpression1
 * 2. column from setExpression2
 * If any set is empty axes 1 and 2 will be empty
 *
 */
public class CrossJoin implements SetExpression{

    private final List<SetExpression> setExpressions;


    /**
     * Returns the cross product of the given SetExpressions.
     * @param setExpressions Valid {@link SetExpression}s.
     */
    public CrossJoin(SetExpression... setExpressions) {
        // List.of rejects a null array or a null element, so the varargs form cannot carry nulls
        // into the list.
        this(List.of(setExpressions));
    }

    /**
     * Returns the cross product of the given SetExpressions.
     * @param setExpressions A non-empty list of non-null SetExpressions
     */
    public CrossJoin(List<SetExpression> setExpressions) {
        this.setExpressions = requireNonNullNonEmptyList(setExpressions, "setExpressions");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {

        var iter = setExpressions.iterator();
        // The " * " separator goes only between sets, so three sets emit "a * b * c". One set
        // emits just itself, and no CrossJoin( wrapper is ever written.
        while (iter.hasNext()) {
            var setExpression = iter.next();

            setExpression.toMdx(stringBuilder);

            if (iter.hasNext()) {
                stringBuilder.append(" * ");
            }

        }
    }
}
