package net.sf.jsqlparser.util;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.parser.SqlParser;
import net.sf.jsqlparser.parser.Token;
import net.sf.jsqlparser.parser.Tokenizer;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.SqlParseException;

/**
 * Entry to the parser and the name rules the nodes validate with. A name rule returns the name as
 * written (one token, surrounding blanks dropped), or null when the text is not such a name.
 */
public final class JsqlUtil {

    /** Reserved words that are also function names. */
    private static final Set<String> RESERVED_FUNCTION_NAMES = ImmutableSet.of("LEFT", "RIGHT");

    private JsqlUtil() {
    }

    public static Statement statement(String sql, JsqlParseContext context) {
        return SqlParser.parse(sql, context);
    }

    /** A bare word that is not reserved, or a non-empty quoted identifier. */
    public static String parseName(String name) {
        Token token = singleToken(name);
        if (token == null) {
            return null;
        }
        return token.isIdentifier() || RESERVED_FUNCTION_NAMES.contains(String.valueOf(token.word()))
                ? token.getText() : null;
    }

    /**
     * A name as it stands when parseName accepts it, else back-quoted, so that names read from
     * database metadata (reserved words, blanks) can be built into SQL.
     */
    public static String quoteName(String name) {
        return name == null || name.isEmpty() || parseName(name) != null ? name : "`" + name.replace("`", "``") + "`";
    }

    /** Like parseName, and reserved words are names too (as after ':' of a named parameter). */
    public static String parseNameExt2(String name) {
        Token token = singleToken(name);
        return token != null && (token.isIdentifier() || token.getKind() == Token.Kind.WORD) ? token.getText() : null;
    }

    public static String parseIdentifier(String identifier, boolean allowQuoted) {
        Token token = singleToken(identifier);
        if (token == null || !token.isIdentifier() || !allowQuoted && token.getKind() != Token.Kind.WORD) {
            return null;
        }
        return token.getText();
    }

    private static Token singleToken(String text) {
        if (text == null) {
            return null;
        }
        List<Token> tokens;
        try {
            tokens = Tokenizer.tokenize(text);
        }
        catch (SqlParseException e) {
            return null;
        }
        return tokens.size() == 2 ? tokens.get(0) : null;
    }

    /** Strips identifier quotes from each dot-separated part. */
    public static String removeQuotes(String name) {
        return unescapeName(name);
    }

    public static String unescapeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            char close = c == '`' ? '`' : c == '"' ? '"' : c == '[' ? ']' : 0;
            if (close != 0) {
                int j = i + 1;
                StringBuilder part = new StringBuilder();
                while (j < name.length()) {
                    char d = name.charAt(j);
                    if (d == close) {
                        if (close != ']' && j + 1 < name.length() && name.charAt(j + 1) == close) {
                            part.append(close);
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    part.append(d);
                    j++;
                }
                if (j >= name.length()) {
                    out.append(name, i, name.length());
                    break;
                }
                out.append(part);
                i = j + 1;
            }
            else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
