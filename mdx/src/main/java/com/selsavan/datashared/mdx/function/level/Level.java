/*
 * Renders a member's level as the member's MDX text followed by .Level, so a member written as
 * [Product].[Drinks] becomes [Product].[Drinks].Level.
 */
package com.selsavan.datashared.mdx.function.level;

import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Level implements LevelExpression {

    private final MemberExpression memberExpression;

    public Level(MemberExpression memberExpression) {
        this.memberExpression = ExpressionUtil.requireNonNull(memberExpression, "memberExpression");
    }

    @Override
    public void toMdx(final StringBuilder stringBuilder) {
        // The member text must be written first because the suffix qualifies it.
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(".Level");
    }
}
