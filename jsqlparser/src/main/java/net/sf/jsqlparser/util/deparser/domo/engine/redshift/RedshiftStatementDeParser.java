package net.sf.jsqlparser.util.deparser.domo.engine.redshift;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.postgres.PostgresStatementDeParser;

/**
 * Redshift speaks the Postgres dialect: functions go through the Postgres translation and names
 * are double-quoted. Unlike Postgres, the translator hands the tables over as datasource ids,
 * which the config's maps resolve.
 */
public class RedshiftStatementDeParser extends PostgresStatementDeParser {

    public RedshiftStatementDeParser(Statement statement, DeParserConfig config) {
        super(statement, new RedshiftExpressionDeParser(config), config);
    }
}
