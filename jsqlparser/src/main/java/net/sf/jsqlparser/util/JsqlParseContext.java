package net.sf.jsqlparser.util;

/**
 * Options of the SQL parser. The default reads the platform's MySQL-like SQL: back-quoted and
 * double-quoted identifiers.
 */
public final class JsqlParseContext {

    public static final JsqlParseContext DEFAULT = new JsqlParseContext();

    private JsqlParseContext() {
    }
}
