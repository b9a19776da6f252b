package com.selsavan.datashared.mdx.function.set;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**
 * The member expression provided must exited within a hierarchy
 * <br /><br />
 * The presence/absence of the All level is crucial!!!
 *
 */
public class Ascendants implements SetExpression{

    private final MemberExpression memberExpression;


    /**
     * Returns the set of the given MemberExpression's ancestors
     * <br /> <br />
     * Its important to note that ancestors does not include the all level member
     * @param memberExpression A member expression that is contained within a hierarchy
     */
    public Ascendants(MemberExpression memberExpression) {
        // Required because toMdx writes it with no null check.
        this.memberExpression = requireNonNull(memberExpression, "memberExpression");
    }

    @Override
    public void toMdx(StringBuilder stringBuilder) {
        // Emits the single-argument form Ascendants(member).
        stringBuilder.append("Ascendants(");
        memberExpression.toMdx(stringBuilder);
        stringBuilder.append(")");
    }
}
