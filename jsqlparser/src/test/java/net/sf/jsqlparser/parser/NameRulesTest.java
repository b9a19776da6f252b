/*
 * Checks three name-recognition helpers in JsqlUtil. Each test feeds inputs that must come back
 * unchanged, then inputs that must yield null, and passes the input as the assertion message so a
 * failing case is named.
 */
package net.sf.jsqlparser.parser;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NameRulesTest {

    @Test
    void parseNameTakesOneBareOrQuotedName() {
        // Keywords such as YEAR and DATE count as names, and a quoted name comes back with its
        // quotes.
        for (String name : List.of("YEAR", "quarter", "ISODOW", "EPOCH", "DATE", "TIME", "`year`", "\"year\"")) {
            assertEquals(name, JsqlUtil.parseName(name));
        }
        for (String name : List.of("", "``", "year from x", "year)", "a;b", "'year'", "1year", "FROM")) {
            assertNull(JsqlUtil.parseName(name), name);
        }
    }

    @Test
    void parseIdentifierTakesBareWordsUnlessQuotesAreAllowed() {
        for (String unit : List.of("DAYS", "WEEK", "QUARTER", "MICROSECOND", "DAY_HOUR", "YEAR_MONTH")) {
            assertEquals(unit, JsqlUtil.parseIdentifier(unit, false));
        }
        // With the flag false, a backtick-quoted word is rejected; the last assertion shows that
        // true lets it through.
        for (String unit : List.of("`day`", "DAY TO WEEK", "1", "day,", "\"\"")) {
            assertNull(JsqlUtil.parseIdentifier(unit, false), unit);
        }
        assertEquals("`day`", JsqlUtil.parseIdentifier("`day`", true));
    }

    @Test
    void parseNameExt2TakesReservedWordsToo() {
        // Unlike parseName, which rejects FROM, this variant accepts reserved words such as from
        // and date.
        for (String name : List.of("param", "startDate", "p_1", "from", "date", "`my param`")) {
            assertEquals(name, JsqlUtil.parseNameExt2(name));
        }
        for (String name : List.of("  ", "a b", "a-b", "1abc", ":x")) {
            assertNull(JsqlUtil.parseNameExt2(name), name);
        }
    }
}
