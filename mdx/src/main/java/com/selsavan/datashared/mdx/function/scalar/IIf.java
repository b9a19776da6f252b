package com.selsavan.datashared.mdx.function.scalar;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.expression.ScalarExpression;

import static com.selsavan.datashared.mdx.util.ExpressionUtil.*;

/**
 * The IIf function tests a logical expression, and returns one of two values, depending on whether the logical expression evaluates to true or false.
 */

public class IIf implements ScalarExpression{

    private final LogicalExpression logicalExpression;
    private final MDXExpression expression1;
    private final MDXExpression expression2;


    /**
     * IIf, Tests a logical expression, and returns one of two values, depending on whether the logical expression evaluates to true or false.
     * @param logicalExpression A valid {@link LogicalExpression}.
     * @param expression1 An {@link MDXExpression} to return when logicalExpression evaluates to true.
     * @param expression2 An {@link MDXExpression} to return when logicalExpression evaluates to false.
     */
    public IIf(LogicalExpression logicalExpression, MDXExpression expression1, MDXExpression expression2) {
        // All three parts are required up front because toMdx writes each one without a null
        // check, so a missing part fails at construction rather than while the query text is being
        // built.
        this.logicalExpression = requireNonNull(logicalExpression, "logicalExpression");
        this.expression1 = requireNonNull(expression1, "expression1");
        this.expression2 = requireNonNull(expression2, "expression2");
    }



    @Override
    public void toMdx(StringBuilder stringBuilder) {
        // Arguments are written in MDX order: the condition, then the value for true, then the
        // value for false, separated by ", ".
        stringBuilder.append("IIf(");

        logicalExpression.toMdx(stringBuilder);

        stringBuilder.append(", ");

        expression1.toMdx(stringBuilder);

        stringBuilder.append(", ");

        expression2.toMdx(stringBuilder);

        stringBuilder.append(")");
    }
}
