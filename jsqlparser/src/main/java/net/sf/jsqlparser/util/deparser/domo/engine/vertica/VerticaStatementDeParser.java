/*
 * Vertica flavour of the SQL-92 statement deparser. Each constructor builds a
 * VerticaExpressionDeParser from the same config and hands it to the superclass, with or without a
 * column hash producer. Both table names and other identifiers are quoted with double quotes.
 * Before a select item is rendered, an analytic call named SentimentAnalysis (in any letter case)
 * is rebuilt without its alias.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.vertica;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.util.deparser.domo.ColumnHashProducer;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;

public class VerticaStatementDeParser extends Sql92StatementDeParser {

    public VerticaStatementDeParser(
        Statement statement, DeParserConfig config) {
        super(statement, new VerticaExpressionDeParser(config), config);
    }

    public VerticaStatementDeParser(Statement statement, DeParserConfig config, ColumnHashProducer columnHashProducer) {
        super(statement, new VerticaExpressionDeParser(config), config, columnHashProducer);
    }

    /**
     * Standard SQL double-quote identifier quoting, used for table names and for other quoted
     * names alike.
     */
    @Override
    public char getTableQuoteChar() {
        return '"';
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    public SelectExpressionItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        // This stops setting an alias when using a SentimentAnalysis with an OVER clause
        if ((selectExpressionItem.getExpression() instanceof AnalyticExpression)) {
            if (((AnalyticExpression)selectExpressionItem.getExpression()).getName().equalsIgnoreCase("SentimentAnalysis")) {
                selectExpressionItem = SelectExpressionItem.builder(selectExpressionItem)
                    .withAlias((Alias)null)
                    .build();
            }  
        }
        // Every item reaches the superclass here, rebuilt or not, so the rest of the select
        // rendering is unchanged.
        return super.visitSelectItem(selectExpressionItem);
    }
}
