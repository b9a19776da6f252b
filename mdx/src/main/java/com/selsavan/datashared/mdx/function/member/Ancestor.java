/*
 * Builds the MDX Ancestor call from a member plus either a target level or a numeric distance,
 * writing Ancestor(member, level) or Ancestor(member, distance). Each public constructor fills one
 * of the two optional slots and passes the other as null. Both then hand off to the private
 * constructor, which checks the pair.
 */
package com.selsavan.datashared.mdx.function.member;

import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

import java.util.Objects;

public class Ancestor implements MemberExpression {
    private final MemberExpression memberExpression;
    private final LevelExpression levelExpression;
    private final NumericExpression distance;

    public Ancestor(MemberExpression memberExpression, LevelExpression levelExpression) {
        this(memberExpression, levelExpression, null);
    }

    public Ancestor(MemberExpression memberExpression, NumericExpression distance) {
        this(memberExpression, null, distance);
    }

    /**
     * The level and distance go to ExpressionUtil.requireOneNonNullExpression with its message
     * before the member is checked, so the pair is validated first.
     */
    private Ancestor(MemberExpression memberExpression, LevelExpression levelExpression, NumericExpression distance) {
        ExpressionUtil.requireOneNonNullExpression("Expected either levelExpression or distance to be non null!", levelExpression, distance);
        this.memberExpression = ExpressionUtil.requireNonNull(memberExpression, "memberExpression");
        this.levelExpression = levelExpression;
        this.distance = distance;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Ancestor(");
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");
        // Writes the level when it is set and otherwise the distance; Objects.requireNonNullElse
        // throws if both are null.
        Objects.requireNonNullElse(levelExpression, distance)
                .toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
