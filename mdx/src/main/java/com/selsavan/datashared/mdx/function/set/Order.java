package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Order implements SetExpression{

    private final SetExpression setExpression;
    private final StringExpression stringExpression;
    private final NumericExpression numericExpression;
    private final Sort orderSort;

    /**
     * Orders the members of a set. an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param setExpression A valid {@link SetExpression}.
     * @param stringExpression an expression for which the members of set are sorted. The expression should return a single number or string value.
     */
    public Order(SetExpression setExpression, StringExpression stringExpression) {
        // A null sort leaves the keyword out, giving Order(set, key).
        this(setExpression, stringExpression, null);
    }

    /**
     * Orders the members of a set. an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param setExpression A valid {@link SetExpression}.
     * @param stringExpression an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param orderSort Specifies how to sort members.
     */
    public Order(SetExpression setExpression, StringExpression stringExpression, Sort orderSort) {
        // The private constructor takes the numeric key before the string key, so null fills the
        // numeric slot here.
        this(setExpression, null, stringExpression, orderSort);
    }

    /**
     *Orders the members of a set. an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param setExpression A valid {@link SetExpression}.
     * @param numericExpression an expression for which the members of set are sorted. The expression should return a single number or string value.
     */
    public Order(SetExpression setExpression, NumericExpression numericExpression) {
        this(setExpression, numericExpression, null);
    }

    /**
     *Orders the members of a set. an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param setExpression A valid {@link SetExpression}.
     * @param numericExpression an expression for which the members of set are sorted. The expression should return a single number or string value.
     * @param orderSort Specifies how to sort members.
     */
    public Order(SetExpression setExpression, NumericExpression numericExpression, Sort orderSort) {
        this(setExpression, numericExpression, null, orderSort);
    }

    //a stringExpression and numericExpression are functionally equal
    private Order(SetExpression setExpression, NumericExpression numericExpression, StringExpression stringExpression, Sort orderSort) {
        // numericExpression and stringExpression are alternative sort keys. The public
        // constructors always leave one of them null.
        requireOneNonNullExpression("Either numericExpression or stringExpression must not be null.", numericExpression, stringExpression);

        this.setExpression = requireNonNull(setExpression, "setExpression");
        this.numericExpression = numericExpression;
        this.stringExpression = stringExpression;
        this.orderSort = orderSort;
    }

    /**
     * Each constant is appended by its Java name as the MDX sort keyword, so names must keep MDX
     * spelling. BASC and BDESC sort without keeping members grouped under their parents.
     */
    public enum Sort {
        ASC,
        DESC,
        BASC,
        BDESC
    }


    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Order(");

        setExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");

        if (numericExpression != null) {
            numericExpression.toMdx(stringBuilder);
        } else if(stringExpression != null) {
            stringExpression.toMdx(stringBuilder);
        }

        // Without a sort the output is Order(set, key). With DESC it becomes Order(set, key,
        // DESC).
        if (orderSort != null) {
            stringBuilder.append(", ");
            stringBuilder.append(orderSort);
        }

        stringBuilder.append(")");
    }
}
