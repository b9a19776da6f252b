package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Intersect implements SetExpression{

    private final SetExpression setExpression1;
    private final SetExpression setExpression2;
    private final boolean all;



    /**
     * Returns the intersection of two input sets, optionally retaining duplicates.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     */
    public Intersect(SetExpression setExpression1, SetExpression setExpression2) {
        this(setExpression1, setExpression2, false);
    }

    /**
     * Returns the intersection of two input sets, optionally retaining duplicates.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     * @param all If set to true, return all duplicates to the intersecting set.
     */
    public Intersect(SetExpression setExpression1, SetExpression setExpression2, boolean all) {
        // A null in either set throws IllegalArgumentException here, so callers see that type of
        // exception rather than whatever requireNonNull raises.
        if (setExpression1 == null || setExpression2 == null) {
            throw new IllegalArgumentException("Expected non-null SetExpressions.");
        }

        this.setExpression1 = requireNonNull(setExpression1, "setExpression1");
        this.setExpression2 = requireNonNull(setExpression2, "setExpression2");
        this.all = all;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Intersect(");
        setExpression1.toMdx(stringBuilder);
        stringBuilder.append(", ");
        setExpression2.toMdx(stringBuilder);
        // ALL is appended as a third argument only when true. When false the output is
        // Intersect(a, b).
        if (all) {
            stringBuilder.append(", ALL");
        }

        stringBuilder.append(")");
    }
}
