package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.HierarchyExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import java.util.List;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

public class Extract implements SetExpression {

    private final SetExpression setExpression;
    private final List<HierarchyExpression> hierarchyExpressions;



    /**
     * Returns a set of tuples from extracted dimensions elements. The opposite of crossjoin
     * @param setExpression A valid {@link SetExpression}.
     * @param hierarchyExpressions A at least one Hierarchy contained with the given SetExpression
     */
    public Extract(SetExpression setExpression, HierarchyExpression... hierarchyExpressions) {
        // List.of rejects a null array or null elements before the list check runs.
        this(setExpression, List.of(hierarchyExpressions));
    }

    /**
     * Returns a set of tuples from extracted dimensions elements. The opposite of crossjoin
     * @param setExpression A valid {@link SetExpression}.
     * @param hierarchyExpressions A at least one Hierarchy contained with the given SetExpression
     */
    public Extract(SetExpression setExpression, List<HierarchyExpression> hierarchyExpressions) {
        this.setExpression = requireNonNull(setExpression, "setExpression");
        // The list must hold at least one hierarchy. An empty list would leave toMdx writing
        // "Extract(s, )".
        this.hierarchyExpressions = requireNonNullNonEmptyList(hierarchyExpressions, "hierarchyExpressions");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Extract(");
        setExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");

        // Hierarchies follow the set with commas only between them, so hierarchies h1 and h2 give
        // Extract(s, h1, h2).
        var iter = hierarchyExpressions.iterator();
        while (iter.hasNext()) {
            iter.next().toMdx(stringBuilder);

            if (iter.hasNext()) {
                stringBuilder.append(", ");
            }
        }

        stringBuilder.append(")");
    }
}
