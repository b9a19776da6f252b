package net.sf.jsqlparser.parser;

import java.util.Locale;

/**
 * One lexical unit of SQL text with its span [start, end) in the source.
 */
public final class Token {

    public enum Kind {
        /** bare word: identifier or keyword */
        WORD,
        /** back-quoted or double-quoted identifier, text with its quotes */
        QUOTED,
        /** string literal, text with its prefix and quotes */
        STRING,
        INTEGER,
        DECIMAL,
        /** 0x1F or X'1F' */
        HEX,
        OPERATOR,
        EOF
    }

    private final Kind kind;
    private final String text;
    private final int start;
    private final int end;

    Token(Kind kind, String text, int start, int end) {
        this.kind = kind;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public Kind getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** Upper-cased text of a bare word, null for any other kind. */
    public String word() {
        return kind == Kind.WORD ? text.toUpperCase(Locale.ROOT) : null;
    }

    public boolean is(String wordOrOperator) {
        if (kind == Kind.WORD) {
            return text.equalsIgnoreCase(wordOrOperator);
        }
        return kind == Kind.OPERATOR && text.equals(wordOrOperator);
    }

    /** A word that is not reserved, or a quoted identifier. */
    public boolean isIdentifier() {
        return kind == Kind.QUOTED && text.length() > 2
                || kind == Kind.WORD && !Tokenizer.isReserved(text);
    }

    @Override
    public String toString() {
        return kind == Kind.EOF ? "end of input" : "\"" + text + "\"";
    }
}
