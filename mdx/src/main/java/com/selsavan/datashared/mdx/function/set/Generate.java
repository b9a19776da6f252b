package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**
 * If {@link Generate} is write-enabled the function with be evaluated for each tuple on the first axis the resulting member or tuple will produce
 * columns based on the number of dimensions in this tuple
 */
public class Generate implements SetExpression{

    /**
     * This is always the first argument. Only one of setExpression2 and stringExpression is set by
     * the public constructors, and that one supplies the second argument.
     */
    private final SetExpression setExpression1;
    private final SetExpression setExpression2;
    private final boolean all;
    private final StringExpression stringExpression;
    private final StringExpression delimiter;






    /**Applies a SetExpression2 to each member of another SetExpression1 and then joins all of the resulting sets into a single set.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     */
    public Generate(SetExpression setExpression1, SetExpression setExpression2) {
        // Defaults to the form without ALL.
        this(setExpression1, setExpression2, false);
    }

    /**Applies a SetExpression2 to each member of another SetExpression1 and then joins all of the resulting sets into a single set.
     * @param setExpression1 A valid {@link SetExpression}.
     * @param setExpression2 A valid {@link SetExpression}.
     * @param all If false then iterate through unique tuples of the given SetExpression and joined (concatenated) together as one
     */
    public Generate(SetExpression setExpression1, SetExpression setExpression2, boolean all) {
        this(setExpression1, setExpression2, all, null, null);
    }

    /**Applies a StringExpression to each member of a SetExpression and then joins all of the resulting sets into a single set.
     * <br /><br />
     * String is essicentily split by a comma unless a delimieter is provided
     * @param setExpression A valid {@link SetExpression}.
     * @param stringExpression A StringExpression to be split against
     */
    public Generate(SetExpression setExpression, StringExpression stringExpression) {
        this(setExpression, stringExpression, null);
    }

    /**Applies a StringExpression to each member of a SetExpression and then joins all of the resulting sets into a single set.
     * <br /><br />
     * String is essicentily split by a comma unless a delimieter is provided
     * @param setExpression A valid {@link SetExpression}.
     * @param stringExpression A StringExpression to be split against
     */
    public Generate(SetExpression setExpression, StringExpression stringExpression, StringExpression delimiter) {
        // The string form never takes ALL, so all is fixed to false. Leaving setExpression2 null
        // is what makes toMdx choose the string branch.
        this(setExpression, null, false, stringExpression, delimiter);
    }

    private Generate(SetExpression setExpression1, SetExpression setExpression2, boolean all, StringExpression stringExpression, StringExpression delimiter) {
        // The public constructors leave one of these null. This fails only when the caller passed
        // null for the argument it meant to use.
        requireOneNonNullExpression("Either setExpression2 or stringExpression must not be null.", setExpression2, stringExpression);

        this.setExpression1 = requireNonNull(setExpression1, "setExpression1");
        this.setExpression2 = setExpression2;
        this.all = all;
        this.stringExpression = stringExpression;
        this.delimiter = delimiter;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Generate(");

        setExpression1.toMdx(stringBuilder);
        stringBuilder.append(", ");

        // A non-null setExpression2 gives Generate(s1, s2) or Generate(s1, s2, ALL). Otherwise the
        // output is Generate(s1, str) or Generate(s1, str, delimiter). ALL and a delimiter never
        // appear together.
        if (setExpression2 != null) {
            setExpression2.toMdx(stringBuilder);
            if (all) {
                stringBuilder.append(", ALL");
            }
        }
        else {
            stringExpression.toMdx(stringBuilder);
            if (delimiter != null) {
                stringBuilder.append(", ");
                delimiter.toMdx(stringBuilder);
            }
        }

        stringBuilder.append(")");
    }
}
