/*
 * Renders the Name property of a dimension, hierarchy, level or member as "<expression>.Name". The
 * four public constructors only narrow which expression kinds are accepted. Each stores its
 * argument in one MDXExpression field and passes a label that the null check uses to name the
 * missing argument.
 */
package com.selsavan.datashared.mdx.function.string;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.DimensionExpression;
import com.selsavan.datashared.mdx.expression.HierarchyExpression;
import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Name implements StringExpression {
    private final MDXExpression mdxExpression;

    public Name(DimensionExpression dimensionExpression) {
        this(dimensionExpression, "dimensionExpression");
    }

    public Name(HierarchyExpression hierarchyExpression) {
        this(hierarchyExpression, "hierarchyExpression");
    }

    public Name(LevelExpression levelExpression) {
        this(levelExpression, "levelExpression");
    }

    public Name(MemberExpression memberExpression) {
        this(memberExpression, "memberExpression");
    }

    private Name(MDXExpression mdxExpression, String name) {
        this.mdxExpression = ExpressionUtil.requireNonNull(mdxExpression, name);
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        // The wrapped expression writes itself first and the suffix follows, so nested expressions
        // render left to right, such as a member's MDX followed by .Name.
        mdxExpression.toMdx(stringBuilder);
        stringBuilder.append(".Name");
    }
}
