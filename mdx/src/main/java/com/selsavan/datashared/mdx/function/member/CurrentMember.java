/*
 * Renders a hierarchy's current member as the hierarchy's MDX text followed by .CurrentMember, so
 * a hierarchy written as [Store].[City] becomes [Store].[City].CurrentMember.
 */
package com.selsavan.datashared.mdx.function.member;

import com.selsavan.datashared.mdx.expression.HierarchyExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class CurrentMember implements MemberExpression {

    private final HierarchyExpression hierarchyExpression;

    public CurrentMember(HierarchyExpression hierarchyExpression) {
        // The hierarchy is fixed for the object's lifetime and is written by toMdx with no further
        // null check.
        this.hierarchyExpression = ExpressionUtil.requireNonNull(hierarchyExpression, "hierarchyExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        hierarchyExpression.toMdx(stringBuilder);
        stringBuilder.append(".CurrentMember");
    }
}
