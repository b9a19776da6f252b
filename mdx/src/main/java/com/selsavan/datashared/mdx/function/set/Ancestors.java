package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.LevelExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import java.util.Objects;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**
 * When using {@link Ancestors} make sure the {@link LevelExpression} is above the level of the {@link MemberExpression}
 * <br /><br />
 * Likewise, when using an integer the value must not be greater than the depth for the given {@link MemberExpression} within the hierarchy
 * <br /><br />
 * The presence/absence of the All level is crucial!!!
 *
 */

public class Ancestors implements SetExpression {

    private final MemberExpression memberExpression;
    private final LevelExpression levelExpression;
    /**
     * Holds the distance form of the second argument. It is null whenever levelExpression is set,
     * and the reverse.
     */
    private final NumericExpression distance;

    /**
     * @param memberExpression A member expression that is contained within a hierarchy
     * @param levelExpression A level expression that is above the level of the member expression
     */
    public Ancestors(MemberExpression memberExpression, LevelExpression levelExpression) {
        this(memberExpression, levelExpression, null);
    }

    /**
     * @param memberExpression A member expression that is contained within a hierarchy
     * @param distance A numeric expression value must not be greater than the depth for the given member expression within the hierarchy
     */
    public Ancestors(MemberExpression memberExpression, NumericExpression distance) {
        this(memberExpression, null, distance);
    }

    private Ancestors(MemberExpression memberExpression, LevelExpression levelExpression, NumericExpression distance) {
        // Each public constructor sets one of levelExpression and distance and leaves the other
        // null. The check runs before any field is assigned.
        requireOneNonNullExpression("Expected either levelExpression or distance to be non null!", levelExpression, distance);
        this.memberExpression = requireNonNull(memberExpression, "memberExpression");
        this.levelExpression = levelExpression;
        this.distance = distance;
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        stringBuilder.append("Ancestors(");
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(", ");

        // The level is written when present, otherwise the distance, so the call always has the
        // form Ancestors(member, second argument).
        Objects.requireNonNullElse(levelExpression, distance).toMdx(stringBuilder);
        
        stringBuilder.append(")");
    }
}
