/*
 * Renders a member's first child by writing the member's MDX and appending .FirstChild, for
 * example [Product].[Drinks].FirstChild.
 */
package com.selsavan.datashared.mdx.function.member;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class FirstChild implements MemberExpression {

    private final MemberExpression memberExpression;

    public FirstChild(MemberExpression memberExpression) {
        this.memberExpression = ExpressionUtil.requireNonNull(memberExpression, "memberExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        // The member text comes first because the suffix qualifies it.
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(".FirstChild");
    }
}
