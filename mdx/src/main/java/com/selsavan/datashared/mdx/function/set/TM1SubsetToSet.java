/*
 * Builds the MDX text of a TM1SubsetToSet call that turns a named subset of either a dimension or
 * a hierarchy into a set. The public constructors each fix one of the two sources and pass null
 * for the other. All of them reach one private constructor that validates the arguments. toMdx
 * later writes whichever source was kept, then the subset expression, then an optional scope
 * argument.
 */
package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.DimensionExpression;
import com.selsavan.datashared.mdx.expression.HierarchyExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

import java.util.Objects;

public class TM1SubsetToSet implements SetExpression {
    private final DimensionExpression dimensionExpression;
    private final HierarchyExpression hierarchyExpression;
    private final StringExpression subsetExpression;
    /**
     * Tri-state: null leaves the scope argument out of the output, true writes 'private' and false
     * writes 'public'.
     */
    private final Boolean privateScope;

    public TM1SubsetToSet(DimensionExpression dimensionExpression, StringExpression subsetExpression) {
        this(dimensionExpression, subsetExpression, null);
    }

    public TM1SubsetToSet(
            DimensionExpression dimensionExpression, StringExpression subsetExpression, Boolean privateScope) {
        this(dimensionExpression, null, subsetExpression, privateScope);
    }

    public TM1SubsetToSet(HierarchyExpression hierarchyExpression, StringExpression subsetExpression) {
        this(hierarchyExpression, subsetExpression, null);
    }

    public TM1SubsetToSet(
            HierarchyExpression hierarchyExpression, StringExpression subsetExpression, Boolean privateScope) {
        this(null, hierarchyExpression, subsetExpression, privateScope);
    }

    private TM1SubsetToSet(DimensionExpression dimensionExpression, HierarchyExpression hierarchyExpression,
                           StringExpression subsetExpression, Boolean privateScope) {
        // Guards the later requireNonNullElse in toMdx, which would throw if both sources were
        // null.
        ExpressionUtil.requireOneNonNullExpression("Expected either dimensionExpression or hierarchyExpression " +
                "to be non null!", dimensionExpression, hierarchyExpression);
        this.dimensionExpression = dimensionExpression;
        this.hierarchyExpression = hierarchyExpression;
        this.subsetExpression = ExpressionUtil.requireNonNull(subsetExpression, "subsetExpression");
        this.privateScope = privateScope;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("TM1SubsetToSet(");
        // Picks the dimension when present, otherwise the hierarchy.
        Objects.requireNonNullElse(dimensionExpression, hierarchyExpression).toMdx(stringBuilder);
        stringBuilder.append(", ");
        subsetExpression.toMdx(stringBuilder);
        // Example: privateScope false yields TM1SubsetToSet(<source>, <subset>, 'public'); with
        // null the call ends right after the subset.
        if (privateScope != null) {
            stringBuilder.append(", ");
            stringBuilder.append(privateScope ? "'private'" : "'public'");
        }
        stringBuilder.append(")");
    }
}
