/*
 * Turns SQL text into a list of tokens for the parser. tokenize drives a single-use instance whose
 * only mutable state is the cursor pos, and it calls next until next returns an EOF token. Each
 * call to next first skips whitespace and comments. It then tries the token shapes in a fixed
 * order (quoted identifier, string, hex, prefixed string, number, word, operator) and cuts the
 * token text from the start offset to where pos stopped. Errors are thrown as SqlParseException,
 * with a line and column taken from position.
 */
package net.sf.jsqlparser.parser;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.jsqlparser.util.deparser.domo.SqlParseException;

/**
 * Splits SQL text into tokens. Identifiers are bare, back-quoted or double-quoted (a doubled quote
 * stands for one); string literals take '' and backslash escapes and a prefix such as N;
 * line comments ("--") and block comments are skipped.
 */
public final class Tokenizer {

    /** Words that never stand for a bare identifier or alias. */
    private static final Set<String> RESERVED = ImmutableSet.of(
            "ALL", "AND", "AS", "BETWEEN", "BY", "CASE", "COLLATE", "CONNECT", "CROSS", "CURRENT_DATE",
            "CURRENT_TIME", "CURRENT_TIMESTAMP", "DISTINCT", "ELSE", "END", "EXCEPT", "EXISTS", "FETCH",
            "FOR", "FROM", "FULL", "GROUP", "HAVING", "ILIKE", "IN", "INNER", "INTERSECT", "INTERVAL",
            "INTO", "IS", "JOIN", "LATERAL", "LEFT", "LIKE", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP",
            "MINUS", "NATURAL", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER", "OUTER", "PIVOT", "REGEXP",
            "RIGHT", "RLIKE", "SELECT", "STRAIGHT_JOIN", "SYSDATE", "THEN", "UNION", "UNPIVOT", "USING",
            "WHEN", "WHERE", "WITH");

    /**
     * Checked by isStringPrefix only when a word is directly followed by a quote, and matched
     * case-insensitively. So n'abc' is one STRING token, while NAME'x' is read as the word NAME
     * followed by a string.
     */
    private static final Set<String> STRING_PREFIXES = ImmutableSet.of("N", "U", "E", "R", "B", "RB", "_UTF8");

    /** Longest first, so that a prefix never wins. */
    private static final String[] OPERATORS = {
            "<=>", "->>", "#>>", "!~*",
            "<>", "!=", "<=", ">=", "<<", ">>", "||", "&&", "::", "->", "#>", "@@", "@>", "<@", "~*", "!~",
            "=", "<", ">", "+", "-", "*", "/", "%", "&", "|", "^", "~", "!", "(", ")", ",", ".", ";", "?",
            ":", "{", "}", "[", "]", "@"
    };

    private final String sql;
    /**
     * Offset of the next unread character; next and its helpers only move it forward.
     */
    private int pos;

    private Tokenizer(String sql) {
        this.sql = sql;
    }

    /**
     * Case-insensitive: the word is upper-cased with the root locale before the set lookup, so
     * select and SELECT are both reserved.
     */
    public static boolean isReserved(String word) {
        return RESERVED.contains(word.toUpperCase(Locale.ROOT));
    }

    /** All tokens of the text, ending with an EOF token. */
    public static List<Token> tokenize(String sql) {
        // Each call works on a fresh instance starting at offset 0, so no cursor state carries
        // over between inputs.
        Tokenizer t = new Tokenizer(sql);
        List<Token> tokens = new ArrayList<>();
        Token token;
        do {
            token = t.next();
            tokens.add(token);
        } while (token.getKind() != Token.Kind.EOF);
        // The EOF token is included, so the list always has at least one element; empty input
        // gives a single EOF token with start and end 0.
        return tokens;
    }

    /** "line L, column C" of an offset, both counted from 1. */
    public static String position(String sql, int offset) {
        int line = 1;
        int column = 1;
        for (int i = 0; i < offset && i < sql.length(); i++) {
            if (sql.charAt(i) == '\n') {
                line++;
                column = 1;
            }
            else {
                column++;
            }
        }
        return "line " + line + ", column " + column;
    }

    private Token next() {
        skipBlanks();
        int start = pos;
        if (pos >= sql.length()) {
            // EOF has empty text and a zero-width span placed after any trailing blanks.
            return new Token(Token.Kind.EOF, "", pos, pos);
        }
        char c = sql.charAt(pos);
        // Lookahead character, 0 at the end of the text so the tests below need no bounds check.
        char n = pos + 1 < sql.length() ? sql.charAt(pos + 1) : 0;
        if (c == '`' || c == '"') {
            quoted(c, "identifier");
            return token(Token.Kind.QUOTED, start);
        }
        if (c == '\'') {
            quoted('\'', "string");
            return token(Token.Kind.STRING, start);
        }
        // Must run before the word rule, or X'1F' would read as the word X followed by a string;
        // pos++ steps over the X so that quoted starts on the quote.
        if ((c == 'x' || c == 'X') && n == '\'') {
            pos++;
            quoted('\'', "hex literal");
            return token(Token.Kind.HEX, start);
        }
        // Needs at least one hex digit after 0x. "0x" alone or "0xg" falls through to the number
        // rule, which rejects the trailing letter as a malformed number.
        if (c == '0' && (n == 'x' || n == 'X') && pos + 2 < sql.length() && isHexDigit(sql.charAt(pos + 2))) {
            pos += 2;
            while (pos < sql.length() && isHexDigit(sql.charAt(pos))) {
                pos++;
            }
            return token(Token.Kind.HEX, start);
        }
        // isStringPrefix has already seen a quote right after the prefix, so indexOf lands on that
        // quote and quoted reads the literal from there.
        if (isStringPrefix(start)) {
            pos = sql.indexOf('\'', pos);
            quoted('\'', "string");
            return token(Token.Kind.STRING, start);
        }
        // A leading dot counts as a number only when a digit follows, so .5 is a DECIMAL while a
        // lone dot becomes an operator.
        if (Character.isDigit(c) || c == '.' && Character.isDigit(n)) {
            return number(start);
        }
        if (isWordStart(c)) {
            while (pos < sql.length() && isWordPart(sql.charAt(pos))) {
                pos++;
            }
            return token(Token.Kind.WORD, start);
        }
        // Operators are tried in array order, so three-character ones win over their prefixes: for
        // "<=>" the match is "<=>", not "<=" or "<".
        for (String op : OPERATORS) {
            if (sql.startsWith(op, pos)) {
                pos += op.length();
                return token(Token.Kind.OPERATOR, start);
            }
        }
        throw new SqlParseException("unexpected character '" + c + "' at " + position(sql, start));
    }

    private Token token(Token.Kind kind, int start) {
        return new Token(kind, sql.substring(start, pos), start, pos);
    }

    private void skipBlanks() {
        while (pos < sql.length()) {
            char c = sql.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            }
            else if (sql.startsWith("--", pos)) {
                // A line comment runs to the newline and consumes it too; without a newline it
                // runs to the end of the text.
                int eol = sql.indexOf('\n', pos);
                pos = eol < 0 ? sql.length() : eol + 1;
            }
            else if (sql.startsWith("/*", pos)) {
                int close = sql.indexOf("*/", pos + 2);
                if (close < 0) {
                    throw new SqlParseException("unterminated comment at " + position(sql, pos));
                }
                pos = close + 2;
            }
            else {
                return;
            }
        }
    }

    /** Reads from the opening quote at pos past the closing one; a doubled quote stays inside. */
    private void quoted(char quote, String what) {
        int start = pos;
        pos++;
        while (pos < sql.length()) {
            char c = sql.charAt(pos);
            // In string literals a backslash skips the next character, so \' does not close the
            // string; in identifiers a backslash is an ordinary character.
            if (c == '\\' && quote == '\'') {
                pos += 2;
            }
            else if (c == quote) {
                // A doubled quote is an escaped quote and stays inside the token, so 'it''s' is
                // read whole as one literal.
                if (pos + 1 < sql.length() && sql.charAt(pos + 1) == quote) {
                    pos += 2;
                }
                else {
                    pos++;
                    return;
                }
            }
            else {
                pos++;
            }
        }
        // The error points at the opening quote, not at the end of the text.
        throw new SqlParseException("unterminated " + what + " at " + position(sql, start));
    }

    private boolean isStringPrefix(int start) {
        int i = start;
        while (i < sql.length() && isWordPart(sql.charAt(i))) {
            i++;
        }
        // Example: for N'abc' the scan stops at the quote with "N", which is in the set. For
        // USER'x' the word "USER" is not in the set, so the result is false.
        return i < sql.length() && sql.charAt(i) == '\''
                && STRING_PREFIXES.contains(sql.substring(start, i).toUpperCase(Locale.ROOT));
    }

    private Token number(int start) {
        boolean decimal = false;
        while (pos < sql.length() && Character.isDigit(sql.charAt(pos))) {
            pos++;
        }
        // The dot is taken as a decimal point unless a letter, _ or $ follows it. So 1.5 and 1.
        // are DECIMAL, while 1.e gives the INTEGER 1, then a dot, then a word.
        if (pos < sql.length() && sql.charAt(pos) == '.'
                && !(pos + 1 < sql.length() && isWordStart(sql.charAt(pos + 1)))) {
            decimal = true;
            pos++;
            while (pos < sql.length() && Character.isDigit(sql.charAt(pos))) {
                pos++;
            }
        }
        if (pos < sql.length() && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E')) {
            // An exponent is consumed only if a digit follows the e and its optional sign. In "2e"
            // or "2e+" nothing is consumed, and the check below rejects the e as a malformed
            // number.
            int e = pos + 1;
            if (e < sql.length() && (sql.charAt(e) == '+' || sql.charAt(e) == '-')) {
                e++;
            }
            if (e < sql.length() && Character.isDigit(sql.charAt(e))) {
                decimal = true;
                pos = e;
                while (pos < sql.length() && Character.isDigit(sql.charAt(pos))) {
                    pos++;
                }
            }
        }
        // A letter, digit, _ or $ right after the number is an error, so 12abc is rejected instead
        // of being split into 12 and abc.
        if (pos < sql.length() && isWordPart(sql.charAt(pos))) {
            throw new SqlParseException("malformed number at " + position(sql, start));
        }
        return token(decimal ? Token.Kind.DECIMAL : Token.Kind.INTEGER, start);
    }

    private static boolean isWordStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isWordPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private static boolean isHexDigit(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
