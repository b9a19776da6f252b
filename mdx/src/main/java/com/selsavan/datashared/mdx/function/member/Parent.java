/*
 * Renders a member's parent by writing the member's MDX and appending .Parent, for example
 * [Product].[Drinks].Parent.
 */
package com.selsavan.datashared.mdx.function.member;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Parent implements MemberExpression {

    private final MemberExpression memberExpression;

    public Parent(MemberExpression memberExpression) {
        this.memberExpression = ExpressionUtil.requireNonNull(memberExpression, "memberExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        // The member text comes first because the suffix qualifies it.
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(".Parent");
    }
}
