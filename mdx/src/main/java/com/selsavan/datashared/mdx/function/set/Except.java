package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Except implements SetExpression{

    private final SetExpression setExpression1;
    private final SetExpression setExpression2;
    private final boolean all;



    /**
     * Returns the set resulting from the difference of two SetExpressions.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     */
    public Except(SetExpression setExpression1, SetExpression setExpression2) {
        // Defaults to the two-argument form with no ALL keyword.
        this(setExpression1, setExpression2, false);
    }

    /**
     * Returns the set resulting from the difference of two SetExpressions.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     * @param all If true then duplicates are retained and false returns a set matches on MEMBER_KEY
     */
    public Except(SetExpression setExpression1, SetExpression setExpression2, boolean all) {
        this.setExpression1 = requireNonNull(setExpression1, "setExpression1");
        this.setExpression2 = requireNonNull(setExpression2, "setExpression2");
        this.all = all;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Except(");
        setExpression1.toMdx(stringBuilder);
        stringBuilder.append(", ");
        setExpression2.toMdx(stringBuilder);

        // ALL is appended as a third argument only when requested. When all is false the output is
        // Except(a, b).
        if (all) {
            stringBuilder.append(", ALL");
        }

        stringBuilder.append(")");
    }
}
