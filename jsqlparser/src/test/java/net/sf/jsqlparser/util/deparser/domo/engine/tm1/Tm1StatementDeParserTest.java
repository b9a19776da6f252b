/*
 * Checks how Tm1StatementDeParser turns SQL over the small Sales cube below into MDX, how its SQL
 * result columns line up with the MDX ones, and which statements it refuses. Every test goes
 * through deParse, which parses the SQL and runs the deparser against CUBE.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

import com.selsavan.datashared.mdx.model.CubeSchema;
import com.selsavan.datashared.mdx.model.Hierarchy;
import com.selsavan.datashared.mdx.model.MdxContext;
import com.selsavan.datashared.mdx.model.Member;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class Tm1StatementDeParserTest {

    /**
     * Prefix of every measure in the expected MDX: the measures hierarchy written twice from its
     * name, as in [Sales Measures].[Sales Measures].[Revenue].
     */
    private static final String M = "[Sales Measures].[Sales Measures].";
    /**
     * Region lists US, EU and APAC, Year lists no members. The tests expect any year value to
     * pass, while an unlisted region such as 'Mars' is refused.
     */
    private static final CubeSchema CUBE = new CubeSchema(null, "Sales",
            List.of(hierarchy("Region", "US", "EU", "APAC"), hierarchy("Year")), hierarchy("Sales Measures", "Revenue", "Cost"));

    /**
     * Keys the members by name in a LinkedHashMap, so they keep the order given.
     */
    private static Hierarchy hierarchy(String name, String... memberNames) {
        Map<String, Member> members = new LinkedHashMap<>();
        for (String memberName : memberNames) {
            Member member = new Member();
            member.setName(memberName);
            members.put(memberName, member);
        }
        return new Hierarchy(null, name, null, null, members, null, null);
    }

    /** getFunctions() runs the deparse that getSql() and getPostProcessingMetadata() read. */
    private static Tm1StatementDeParser deParse(String sql) {
        Tm1StatementDeParser deParser = new Tm1StatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT),
                DeParserConfig.create(null, new HashMap<>(), new HashMap<>()), CUBE, new MdxContext(false, true));
        // Running it here makes translation failures throw inside deParse, which the assertThrows
        // calls in refusedShapes rely on.
        deParser.getFunctions();
        return deParser;
    }

    @Test
    void measuresByDimensionWithWhereFilter() {
        Tm1StatementDeParser deParser = deParse("SELECT region, SUM(revenue) AS total, cost FROM sales"
                + " WHERE year = '2020' AND region IN ('US', 'EU') GROUP BY region");
        assertEquals("SELECT {" + M + "[Revenue], " + M + "[Cost]} ON 0, NON EMPTY {[Region].[Region].[US], [Region].[Region].[EU]} ON 1"
                + " FROM [Sales] WHERE ([Year].[Year].[2020])", deParser.getSql());
        // The SQL names keep the alias total, and the MDX columns line up by position, so total
        // reads the Revenue measure and region reads the Region hierarchy.
        assertEquals(List.of("region", "total", "cost"), deParser.getPostProcessingMetadata().getSqlColumns());
        assertEquals(List.of("[Region].[Region]", M + "[Revenue]", M + "[Cost]"), deParser.getPostProcessingMetadata().getMdxColumns());

        // Several years off rows are folded by the aggregate; HAVING filters the rows.
        assertEquals("WITH MEMBER " + M + "[AVG(revenue)] AS Avg({[Year].[Year].[2019], [Year].[Year].[2020]}, " + M + "[Revenue])"
                + " SELECT {" + M + "[AVG(revenue)]} ON 0, NON EMPTY Filter([Region].[Region].Members, (Sum({[Year].[Year].[2019],"
                + " [Year].[Year].[2020]}, " + M + "[Cost]) > 10)) ON 1 FROM [Sales]",
                deParse("SELECT AVG(revenue) FROM sales WHERE year IN ('2019', '2020') GROUP BY region HAVING SUM(cost) > 10").getSql());
    }

    @Test
    void orderByWithLimitAndOffset() {
        // ORDER BY keys nest with the last one innermost. Ordinal 2 is year, sorted by name
        // ascending; margin is replaced by its expression and sorted descending. OFFSET 5 and
        // LIMIT 10 become Subset's start and count.
        assertEquals("WITH MEMBER " + M + "[margin] AS (" + M + "[Revenue] - " + M + "[Cost])"
                + " SELECT {" + M + "[margin]} ON 0, NON EMPTY Subset(Order(Order([Region].[Region].Members * [Year].[Year].Members,"
                + " [Year].[Year].CurrentMember.Name, BASC), (" + M + "[Revenue] - " + M + "[Cost]), BDESC), 5, 10) ON 1 FROM [Sales]",
                deParse("SELECT region, year, revenue - cost AS margin FROM sales ORDER BY margin DESC, 2 LIMIT 10 OFFSET 5").getSql());
    }

    @Test
    void refusedShapes() {
        // A join fails with a plain RuntimeException rather than Tm1LimitationException, so its
        // message is checked.
        RuntimeException join = assertThrows(RuntimeException.class, () -> deParse("SELECT region FROM sales JOIN other ON sales.id = other.id"));
        assertEquals("Join is not implemented yet", join.getMessage());
        // Refused in turn: a function on a dimension column, a member the hierarchy does not list,
        // and grouping by a measure.
        assertThrows(Tm1LimitationException.class, () -> deParse("SELECT region, UPPER(year) FROM sales"));
        assertThrows(Tm1LimitationException.class, () -> deParse("SELECT region FROM sales WHERE region = 'Mars'"));
        assertThrows(Tm1LimitationException.class, () -> deParse("SELECT SUM(revenue) FROM sales GROUP BY cost"));
    }
}
