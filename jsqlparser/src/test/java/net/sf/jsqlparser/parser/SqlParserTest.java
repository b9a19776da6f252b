/*
 * Round-trips SQL through JsqlUtil.statement with the default parse context. Each sample must
 * print back character for character, reparse to an equal tree, and survive a Jackson write and
 * read with JsqlSerializerModule. A builder-made select is compared with its own reparsed text.
 * Bad input must raise SqlParseException with a message that names the line and column.
 */
package net.sf.jsqlparser.parser;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.serialization.module.JsqlSerializerModule;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.SqlParseException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqlParserTest {

    private static Statement parse(String sql) {
        return JsqlUtil.statement(sql, JsqlParseContext.DEFAULT);
    }

    /**
     * One statement per syntax tier: table preview, core SELECT, literals, expressions, functions, FIXED, parameters;
     * each also reads back equal from its JSON form.
     */
    @ParameterizedTest
    @ValueSource(strings = {
            "SELECT c1, c2 FROM cat.sch.t LIMIT 10 OFFSET 5",
            "WITH w AS (SELECT a FROM t1) SELECT DISTINCT a.x AS y, COUNT(*) FROM w AS a LEFT OUTER JOIN t2 ON a.id = t2.id, t3"
                    + " WHERE a.x IN (SELECT z FROM t4) AND NOT EXISTS (SELECT 1 FROM t5) GROUP BY a.x HAVING COUNT(*) > 1"
                    + " UNION ALL (SELECT b, 2 FROM t6 LIMIT 3) ORDER BY 1 DESC NULLS LAST LIMIT 5",
            "SELECT `a``b`, \"c\", N'it''s', 1.5, 0x1F, NULL, DATE '2020-01-01', {ts '2020-01-01 10:00:00'} FROM `3f2e-11`",
            "SELECT -a + b * c % 2 || 'x', a <=> b, a NOT BETWEEN 1 AND 2, b NOT LIKE BINARY 'x%' ESCAPE '!', d IS NOT NULL,"
                    + " CASE WHEN a THEN b ELSE c END, CAST(a AS DECIMAL(10, 2)), a::VARCHAR(10), EXTRACT(YEAR FROM d),"
                    + " INTERVAL '1' DAY, f AT TIME ZONE 'UTC', g->'k'->>'l' FROM t",
            "SELECT COUNT(DISTINCT a), APPROXIMATE_PERCENTILE(x USING PARAMETERS percentile=0.5), SUBSTRING(s FROM 1 FOR 2),"
                    + " CURRENT_DATE, NOW(), RANK() OVER (PARTITION BY a ORDER BY b ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW),"
                    + " GROUP_CONCAT(a ORDER BY b SEPARATOR ';'), {fn UCASE(s)} FROM t",
            "SELECT SUM(x) FIXED (BY a, b FILTER NONE ), SUM(y) FIXED (ADD c FILTER ALLOW d) FROM t",
            "SELECT a FROM t WHERE b = ? AND c = ?2 AND d = :name AND e = :1"})
    void printsAsWrittenAndReadsBackEqual(String sql) throws Exception {
        Statement statement = parse(sql);
        ObjectMapper mapper = new ObjectMapper().registerModule(new JsqlSerializerModule());

        // toString must reproduce the input exactly, so every sample is written in the spacing,
        // keyword case and quoting that the printer emits.
        assertEquals(sql, statement.toString());
        // Comparing trees rather than strings shows that the printed text parses back to the same
        // structure.
        assertEquals(statement, parse(statement.toString()));
        // The JSON is read back through the Statement type rather than a concrete class, so it
        // must carry enough type information to rebuild an equal statement.
        assertEquals(statement, mapper.readValue(mapper.writeValueAsString(statement), Statement.class));
    }

    @Test
    void readsBackTheTablePreviewQuery() {
        // The column name order date contains a space, so printing must keep it as one name for
        // the reparsed body to match.
        PlainSelect preview = PlainSelect.builder()
                .addSelectItem(Column.column("id"))
                .addSelectItem(Column.column("amount"))
                .addSelectItem(Column.column("order date"))
                .withFrom(Table.table(Database.database("cat"), "sales", "orders"))
                .withLimit(Limit.limit(100))
                .withOffset(Offset.offset(20))
                .build();

        // The appended semicolon must be accepted and leave no trace in the tree, since the
        // Select's body is compared with the builder's PlainSelect.
        Select parsed = (Select) parse(preview.toString() + ";");

        assertEquals(preview, parsed.getSelectBody());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "SELECT a FROM t WHERE b = = 1|\"=\" at line 1, column 27",
            "SELECT a FROM t WHERE b = 'x|unterminated string at line 1, column 27",
            "INSERT INTO t VALUES (1)|unsupported statement INSERT at line 1, column 1"})
    void failsNamingThePosition(String sql, String expected) {
        // Columns are 1-based. In the first case column 27 is the second equals sign, and in the
        // second it is the opening quote of the unterminated string. INSERT is rejected at its
        // first character.
        SqlParseException e = assertThrows(SqlParseException.class, () -> parse(sql));

        // A contains check lets the message carry more text around the expected fragment, and the
        // full message is shown if it fails.
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }
}
