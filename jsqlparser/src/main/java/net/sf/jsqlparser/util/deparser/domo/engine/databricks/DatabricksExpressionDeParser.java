/*
 * Renders expressions in the Databricks dialect on top of the SQL-92 deparser, overriding only the
 * hooks shown here: function conversion, cast type mapping, backtick quoting, interval rendering
 * and case-insensitive LIKE. Output is appended to the inherited buffer, and every other
 * expression is rendered by the parent class. Unknown cast types end in an exception and are not
 * passed through.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.databricks;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class DatabricksExpressionDeParser extends Sql92ExpressionDeParser {

  public DatabricksExpressionDeParser(DeParserConfig deParserConfig) {
    super(deParserConfig);
  }

  @Override
  public InternalFunction convertFunction(FunctionBase function){
    return new InternalFunction(function);
  }

  // Maps the requested cast type onto the matching Databricks type.
  @Override
  public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
    ColDataType curType = colDataTypeProvider.getType();
    // The builder is seeded with curType, and each case replaces only the data type name through
    // withDataType.
    ColDataType.Builder colDataTypeBuilder = ColDataType.builder(curType);
    // Upper-casing makes the match case-insensitive, so "double precision" falls into the DOUBLE
    // case.
    String curTypeString = curType.getDataType().toUpperCase();
    switch (curType.getDataType().toUpperCase()) {
      case "CHAR":
      case "CHARACTER":
      case "NATIONAL CHARACTER":
      case "NATIONAL CHAR":
      case "NCHAR":
      case "STRING":
      case "VARCHAR":
      // TIME types are cast to STRING, since the Databricks types listed for this engine include
      // no TIME.
      case "TIME":
      case "TIME WITH TIME ZONE":
        return colDataTypeBuilder.withDataType("STRING").build();
      case "DATETIME":
      case "TIMESTAMP":
      case "TIMESTAMPTZ":
      case "TIMESTAMP WITH TIMEZONE":
      case "TIMESTAMP WITH TIME ZONE":
        return colDataTypeBuilder.withDataType("TIMESTAMP").build();
      case "LONG":
      case "SIGNED":
      case "SIGNED INTEGER":
      case "BIGINT":
        return colDataTypeBuilder.withDataType("BIGINT").build();
      case "DOUBLE":
      case "DOUBLE PRECISION":
        return colDataTypeBuilder.withDataType("DOUBLE").build();

      case "BIT":
        return colDataTypeBuilder.withDataType("BOOLEAN").build();

      case "DECIMAL":
      case "NUMERIC":
        return colDataTypeBuilder.withDataType("DECIMAL").build();

      case "FLOAT":
      case "REAL":
        return colDataTypeBuilder.withDataType("FLOAT").build();

      case "INTERVAL":
      case "DATE":
      case "TINYINT":
      case "SMALLINT":
      case "INT":
      case "INTEGER":
      case "BOOLEAN":
      case "BINARY":
        // These names pass through in upper case, so "integer" comes out as INTEGER.
        return colDataTypeBuilder.withDataType(curTypeString).build();


      default:
        // Any name not listed above, such as "UUID", stops rendering with this exception.
        throw new IllegalArgumentException("Unsupported cast data type: " + curTypeString);


    }
  }

  @Override
  public char getQuoteChar() {
    return '`';
  }

  @Override
  protected char getColumnQuoteChar() {
    return '`';
  }

  @Override
  public boolean shouldQuoteTableNames() {
    return true;
  }

  // Renders the interval as CAST(<value> AS INTERVAL <unit>), quoting non-string values when needed.
  @Override
  public IntervalExpression visitExpr(IntervalExpression intervalExpression) {
    // A StringValue parameter is never wrapped in extra quotes; other parameters are quoted only
    // when the inherited isIntervalUnitString() returns true, giving CAST('5' AS INTERVAL DAY) for
    // the value 5 and unit DAY.
    boolean shouldQuote = !(intervalExpression.getParameter() instanceof StringValue)
        && isIntervalUnitString();
    buffer.append("CAST(");
    if (shouldQuote) {
      buffer.append("'");
    }
    intervalExpression.getParameter().accept(this);
    if (shouldQuote) {
      buffer.append("'");
    }
    buffer.append(" AS INTERVAL");
    // With no interval type, the output ends as "AS INTERVAL)".
    if(intervalExpression.getIntervalType() != null){
      buffer.append(" ");
      buffer.append(intervalExpression.getIntervalType());
    }
    buffer.append(")");
    return intervalExpression;
  }

  @Override
  @Nullable
  protected String getLikeOpCaseInsensitive() {
    // The spaces on both sides let the operator be appended directly between the two operands.
    return " ILIKE ";
  }

}
