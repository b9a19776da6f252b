package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.DimensionExpression;
import com.selsavan.datashared.mdx.expression.HierarchyExpression;
import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Members implements SetExpression{

    private final DimensionExpression dimensionExpression;
    private final HierarchyExpression hierarchyExpression;
    private final LevelExpression levelExpression;

    /**
     * Returns a set of all members from a dimension. All hierarchies within the dimension get included. No distinctions made between attribute and non-attribute hierarchies.
     * @param dimensionExpression A valid {@link DimensionExpression}.
     */
    public Members(DimensionExpression dimensionExpression) {
        // The last argument names the parameter this constructor received, so a null reports which
        // expression was missing.
        this(dimensionExpression, null, null, "dimensionExpression");
    }

    /**
     * Returns a set of all members from a hierarchy. No distinctions made between attributes and no-attributes hierarchies
     * @param hierarchyExpression A valid {@link HierarchyExpression}.
     */
    public Members(HierarchyExpression hierarchyExpression) {
        this(null, hierarchyExpression, null, "hierarchyExpression");
    }

    /**
     * Returns a set of all members from a level. No distinction made between attribute and non-attribute hierarchies.
     * @param levelExpression A valid {@link LevelExpression}.
     */
    public Members(LevelExpression levelExpression) {
        this(null, null, levelExpression, "levelExpression");
    }

    private Members(DimensionExpression dimensionExpression, HierarchyExpression hierarchyExpression, LevelExpression levelExpression, String expressionRequired) {
        // Each public constructor passes exactly one expression and leaves the other two null.
        requireOneNonNullExpression(expressionRequired + " must not be null.", dimensionExpression, hierarchyExpression, levelExpression);

        this.dimensionExpression = dimensionExpression;
        this.hierarchyExpression = hierarchyExpression;
        this.levelExpression = levelExpression;
    }


    @Override
    public void toMdx(StringBuilder stringBuilder) {
        // Output is the single expression followed by ".Members", for example a level gives
        // "<level>.Members". No function-call wrapper is written.
        if (dimensionExpression != null) {
            dimensionExpression.toMdx(stringBuilder);
        } else if (hierarchyExpression != null) {
            hierarchyExpression.toMdx(stringBuilder);
        } else if (levelExpression != null) {
            levelExpression.toMdx(stringBuilder);
        }

        stringBuilder.append(".Members");
    }
}
