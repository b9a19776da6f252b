/*
 * Builds a nested tree of set and numeric operators inside Sum and checks the exact MDX string it
 * renders.
 */
package com.selsavan.datashared.mdx;

import com.selsavan.datashared.mdx.expression.BasicMemberExpression;
import com.selsavan.datashared.mdx.expression.BasicNumericExpression;
import com.selsavan.datashared.mdx.expression.BasicSetExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.function.numeric.Sum;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OperatorRenderingTest {
    @Test
    void nestedOperatorsRenderWithTheirGrouping() {
        MemberExpression sales = new BasicMemberExpression("[Measures].[Sales]");
        MemberExpression us = new BasicMemberExpression("[Region].[US]");
        MemberExpression eu = new BasicMemberExpression("[Region].[EU]");
        // The first argument unions the one-member set {US} with the range EU to FR. The second
        // computes ((sales + 1) * 2) minus the negated (sales - 3).
        MDXExpression sum = new Sum(
                new BasicSetExpression(us).union(eu.range(new BasicMemberExpression("[Region].[FR]"))),
                sales.add(new BasicNumericExpression(1)).multiply(new BasicNumericExpression(2))
                        .subtract(sales.subtract(new BasicNumericExpression(3)).negative()));

        StringBuilder mdx = new StringBuilder();
        sum.toMdx(mdx);

        // Sets are braced and numbers parenthesized at each level. The unary minus is written as
        // -( with no space, because its token is not a word.
        assertEquals("Sum({{[Region].[US]} + {[Region].[EU] : [Region].[FR]}}, "
                + "((([Measures].[Sales] + 1) * 2) - (-([Measures].[Sales] - 3))))", mdx.toString());
    }
}
