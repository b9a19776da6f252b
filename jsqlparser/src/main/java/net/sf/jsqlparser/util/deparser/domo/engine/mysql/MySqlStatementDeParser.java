/*
 * Generates MySQL SQL from a parsed statement by first rewriting it with a mutable visitor. The
 * visitor records every function and time-key name into the expression deparser's function list,
 * then replaces each node via MySqlFunctionTranslator. Table names are quoted with backticks.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.mysql;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class MySqlStatementDeParser extends Sql92StatementDeParser {

  public MySqlStatementDeParser(Statement statement, DeParserConfig config) {
    super(statement, new MySqlExpressionDeParser(config), config);
  }

  @Override
  public Statement preProcessStatement(Statement statement) {
    // Grab a reference from the Expression Deparser
    List<String> functionNames = expressionVisitor.getFunctions();
    // Logic to correctly adapt to MySQL query generation syntax
    return statement.accept(new BaseMutableVisitor() {

      // Function Translator
      MySqlFunctionTranslator mySqlFunctionTranslator = new MySqlFunctionTranslator();

      @Override
      public Expression visitExpr(Function function) {
        // The original name is recorded before translation, so NVL is listed as NVL, not IFNULL,
        // and an outer call is listed before its nested calls.
        functionNames.add(function.getName().toUpperCase());
        // Arguments are visited and translated first, so the translator sees already-converted
        // nested functions.
        function = super.visit(function);
        return mySqlFunctionTranslator.convertFunction(function);
      }


      @Override
      public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
        // Strips the parentheses so the name matches plain functions, e.g. current_date() is
        // recorded as CURRENT_DATE.
        functionNames.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
        return mySqlFunctionTranslator.convertTimeKeyExpression(timeKeyExpression);
      }
    });
  }

  @Override
  public char getTableQuoteChar() {
    return '`';
  }
}
