/*
 * Writes a member property lookup as "<member>.Properties(<name>)", with both parts required to be
 * non-null at construction.
 */
package com.selsavan.datashared.mdx.function.string;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class Properties implements StringExpression {
    private final MemberExpression memberExpression;
    private final StringExpression propertyName;

    /**
     * Both checks run before the object exists, so toMdx never meets a null part.
     */
    public Properties(MemberExpression memberExpression, StringExpression propertyName) {
        this.memberExpression = ExpressionUtil.requireNonNull(memberExpression, "memberExpression");
        this.propertyName = ExpressionUtil.requireNonNull(propertyName, "propertyName");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(".Properties(");
        // The property name renders itself; this class adds no quotes around it.
        propertyName.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
