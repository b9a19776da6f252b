/*
 * Unchecked parse failure that also carries the Statement involved, which callers can read back
 * through getStatement.
 */
package net.sf.jsqlparser.util.deparser.domo;

import net.sf.jsqlparser.statement.Statement;

public class SqlStatementParseException extends SqlParseException {
    private final Statement statement;

    public SqlStatementParseException(Statement statement, String message, Exception e) {
        super(message, e);
        this.statement = statement;
    }

    public Statement getStatement() {
        return statement;
    }

}
