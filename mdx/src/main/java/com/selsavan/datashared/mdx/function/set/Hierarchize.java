package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Hierarchize implements SetExpression {

   private final SetExpression setExpression;
   private final boolean post;



    /**
     * Orders the members of a set in a hierarchy.
     * @param setExpression A valid {@link SetExpression}.
     */
    public Hierarchize(SetExpression setExpression) {
        // Defaults to pre-order, which emits no second argument.
        this(setExpression, false);
    }

    /**
     * Orders the members of a set in a hierarchy.
     * @param setExpression A valid {@link SetExpression}.
     * @param post Orders child members subordinate to its parent member
     */
    public Hierarchize(SetExpression setExpression, boolean post) {
        this.setExpression = requireNonNull(setExpression, "setExpression");
        this.post = post;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Hierarchize(");

        setExpression.toMdx(stringBuilder);

        // POST is appended only when requested, so the default output is Hierarchize(set).
        if (post) {
            stringBuilder.append(", POST");
        }

        stringBuilder.append(")");
    }
}
