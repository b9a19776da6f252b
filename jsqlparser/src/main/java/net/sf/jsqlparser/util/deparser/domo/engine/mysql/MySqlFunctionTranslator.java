/*
 * Rewrites parsed function-call expressions into forms MySQL accepts, with one convert method per
 * source function name. Most methods hand back the input Function unchanged. A few build new
 * expression trees instead: COUNT DISTINCT for approximate counts, CASE guards around LN and LOG,
 * a MIN/MAX comparison for ONLY_AGG, a day-padded STR_TO_DATE, DATE_FORMAT for TRUNC and an
 * adjusted WEEK. The immutable format-token lists are shared state, and only STR_TO_DATE reads
 * them, to decide whether its format lacks a day. Each method depends only on its argument and
 * these lists, so calls need no particular order.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.mysql;

import static net.sf.jsqlparser.expression.CaseExpression.caseExpr;
import static net.sf.jsqlparser.expression.CaseExpression.caseWhen;
import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.NotExpression.not;
import static net.sf.jsqlparser.expression.NullValue.nullValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
import static net.sf.jsqlparser.expression.WhenClause.when;
import static net.sf.jsqlparser.expression.operators.conditional.AndExpression.and;
import static net.sf.jsqlparser.expression.operators.relational.EqualsTo.equalsTo;
import static net.sf.jsqlparser.expression.operators.relational.ExpressionList.list;
import static net.sf.jsqlparser.expression.operators.relational.GreaterThan.greaterThan;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Holds no mutable state besides the final immutable token lists, so one instance can convert any
 * number of functions in any order.
 */
public class MySqlFunctionTranslator implements FunctionTranslator {


  /**
   * MySQL format specifiers that set the day of the month; STR_TO_DATE tests for them by
   * case-sensitive substring match on the unescaped format text.
   */
  private final List<String> day = ImmutableList.of("%D", "%d", "%e");
  /**
   * %j gives the day of the year, which also pins the day, so a format containing it is never
   * padded with a day.
   */
  private final List<String> dayOfYear = ImmutableList.of("%j");
  /**
   * Any one of these counts as a month being present when STR_TO_DATE decides whether to prepend a
   * day.
   */
  private final List<String> month = ImmutableList.of("%M", "%m", "%c", "%b");
  private final List<String> year = ImmutableList.of("%y", "%Y");
  private final List<String> weekday = ImmutableList.of("%a", "%W", "%w");
  private final List<String> week = ImmutableList.of("%U", "%u");

  private final List<String> weekMode2AllMatch = ImmutableList.of("%X", "%V");

  private final List<String> weekMode3AllMatch = ImmutableList.of("%x", "%v");

  private final List<String> time = ImmutableList.of(
      "%f",
      "%H",
      "%h",
      "%I",
      "%i",
      "%k",
      "%l",
      "%p",
      "%r",
      "%S",
      "%s",
      "%T");

  @Override
  public Expression convertABS(Function function) {
    return function;
  }

  @Override
  public Expression convertADDDATE(Function function) {
    return function;
  }

  @Override
  public Expression convertADDTIME(Function function) {
    return function;
  }

  @Override
  public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
    // Uses a fresh builder, so only the first parameter survives and no other settings of the
    // input are copied; an empty parameter list fails on get(0).
    return Function.builder()
        .withName("COUNT")
        .withDistinct(true)
        .withParameters(function.getParameterExprs().get(0))
        .build();
  }

  @Override
  public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) {
    // We have a synopsis column, we can't use its details but we can still do a distinct count
    // on their synopsis values
    return convertAPPROXIMATE_COUNT_DISTINCT(function);
  }

  @Override
  public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) {
    // Same COUNT(DISTINCT first parameter) rewrite as the plain approximate count.
    return convertAPPROXIMATE_COUNT_DISTINCT(function);
  }

  @Override
  public Expression convertAPPROXIMATE_MEDIAN(Function function) {
    return function;
  }

  @Override
  public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
    return function;
  }

  @Override
  public Expression convertAVG(Function function) {
    return function;
  }

  @Override
  public Expression convertCASE(Function function) {
    return function;
  }

  @Override
  public Expression convertCAST(Function function) {
    return function;
  }

  @Override
  public Expression convertCEILING(Function function) {
    return function;
  }

  @Override
  public Expression convertCOALESCE(Function function) {
    return function;
  }

  @Override
  public Expression convertCONCAT(Function function) {
    return function;
  }

  @Override
  public Expression convertCONVERT_TZ(Function function) {
    return function;
  }

  @Override
  public Expression convertCORR(Function function) {
    return function;
  }

  @Override
  public Expression convertCOUNT(Function function) {
    return function;
  }

  @Override
  public Expression convertCURDATE(Function function) {
    return function;
  }

  @Override
  public Expression convertCURRENT_DATE(Expression expression) {
    // The input expression is ignored; the output is always the fixed key with parentheses, which
    // the statement deparser strips again when it records the name.
    return TimeKeyExpression.timeKey("CURRENT_DATE()");
  }

  @Override
  public Expression convertCURRENT_TIME(Expression expression) {
    return TimeKeyExpression.timeKey("CURRENT_TIME()");
  }

  @Override
  public Expression convertCURRENT_TIMESTAMP(Expression expression) {
    return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()");
  }

  @Override
  public Expression convertCURTIME(Function function) {
    return function;
  }

  @Override
  public Expression convertDATE(Function function) {
    return function;
  }

  @Override
  public Expression convertDATE_ADD(Function function) {
    return function;
  }

  @Override
  public Expression convertDATE_FORMAT(Function function) {
    return function;
  }

  @Override
  public Expression convertDATE_SUB(Function function) {
    return function;
  }

  @Override
  public Expression convertDATE_TRUNC(Function function) {
    return function;
  }

  @Override
  public Expression convertDATEDIFF(Function function) {
    // Copies the input through builder(function) but keeps only the first two parameters, e.g.
    // DATEDIFF(a, b, 'day') becomes DATEDIFF(a, b); fewer than two parameters fails on get(1).
    return Function.builder(function)
        .withParameters(function.getParameterExprs().get(0), function.getParameterExprs().get(1))
        .build();
  }

  @Override
  public Expression convertDAY(Function function) {
    return function;
  }

  @Override
  public Expression convertDAYNAME(Function function) {
    return function;
  }

  @Override
  public Expression convertDAYOFMONTH(Function function) {
    return function;
  }

  /**
   * Builds a new Function, so parameters after the first and any other settings of the input are
   * dropped.
   */
  @Override
  public Expression convertDAYOFWEEK(Function function) {
    // Rewritten as WEEKDAY on the first parameter (Monday=0)
    return Function.builder().withName("WEEKDAY").withParameters(function.getParameterExprs().get(0)).build();
  }

  @Override
  public Expression convertDAYOFYEAR(Function function) {
    return function;
  }

  @Override
  public Expression convertFIRST_VALUE(Function function) {
    return function;
  }

  @Override
  public Expression convertFIXED(Function function) {
    return function;
  }

  @Override
  public Expression convertFLOOR(Function function) {
    return function;
  }

  @Override
  public Expression convertFROM_DAYS(Function function) {
    return function;
  }

  @Override
  public Expression convertFROM_UNIXTIME(Function function) {
    return function;
  }

  @Override
  public Expression convertHOUR(Function function) {
    return function;
  }

  @Override
  public Expression convertIFNULL(Function function) {
    return function;
  }

  @Override
  public Expression convertINITCAP(Function function) {
    return function;
  }

  @Override
  public Expression convertINSTR(Function function) {
    return function;
  }

  @Override
  public Expression convertLAG(Function function) {
    return function;
  }

  @Override
  public Expression convertLAST_DAY(Function function) {
    return function;
  }

  @Override
  public Expression convertLAST_VALUE(Function function) {
    return function;
  }

  @Override
  public Expression convertLEAD(Function function) {
    return function;
  }

  @Override
  public Expression convertLEFT(Function function) {
    return function;
  }

  @Override
  public Expression convertLENGTH(Function function) {
    return function;
  }

  @Override
  public Expression convertLISTAGG(Function function) {
    return function;
  }

  @Override
  public Expression convertLN(Function function) {
    // Maps 1 to 0.0, 0 to -inf and non-positive values to NaN explicitly
    if (function.getParameterExprs().size() != 1) {
      // Zero or several parameters are rejected before any CASE is built.
      throw new IllegalArgumentException(
          String.format("Incorrect number of parameters for %s function", function.getName()));
    }
    // The same expression object is placed in every WHEN and in the LN call, so it appears several
    // times in the generated SQL.
    Expression value = function.getParameterExprs().get(0);
    // LN(x) becomes (CASE WHEN x = 1 THEN 0.0 WHEN x = 0 THEN CAST('-inf' AS FLOAT) WHEN x > 0 AND
    // NOT x = 1 THEN LN(x) ELSE CAST('NaN' AS FLOAT) END); negative x and NULL x match no WHEN,
    // since comparisons with NULL are not true, and reach the NaN branch.
    return Parenthesis.paren(
        CaseExpression.builder()
            .withWhenClauses(
                WhenClause.when(equalsTo(value, longValue(1)), doubleValue(0.0)),
                WhenClause.when(
                    equalsTo(value, longValue(0)), cast(StringValue.string("-inf"), "FLOAT")),
                WhenClause.when(
                    and(
                        greaterThan(value, longValue(0)),
                        not(equalsTo(value, longValue(1)))),
                    Function.function("LN", value)))
            .withElseExpression(cast(StringValue.string("NaN"), "FLOAT"))
            .build());
  }

  @Override
  public Expression convertLOG(Function function) {
    Expression base;
    Expression value;
    // With two parameters the first is the base and the second the value, the same order as the
    // LOG call emitted below.
    if (function.getParameterExprs().size() == 2) {
      base = function.getParameterExprs().get(0);
      value = function.getParameterExprs().get(1);
    } else if (function.getParameterExprs().size() == 1) {
      // A single parameter is given base 10 explicitly, so LOG(100) is emitted as LOG(10, 100)
      // inside the guard.
      base = longValue(10);
      value = function.getParameterExprs().get(0);
    } else {
      // Zero or three or more parameters are rejected.
      throw new IllegalArgumentException(
          String.format("Incorrect number of parameters for %s function", function.getName()));
    }
    // Same guard structure as LN, with the base only inside the positive branch: LOG(2, 8) reaches
    // WHEN 8 > 0 AND NOT 8 = 1 THEN LOG(2, 8), while LOG(2, 1) returns 0.0 without calling LOG.
    return Parenthesis.paren(
        CaseExpression.builder()
            .withWhenClauses(
                when(equalsTo(value, longValue(1)), doubleValue(0.0)),
                when(equalsTo(value, longValue(0)), cast(StringValue.string("-inf"), "FLOAT")),
                when(
                    and(
                        greaterThan(value, longValue(0)),
                        not(equalsTo(value, longValue(1)))),
                    Function.function("LOG", base, value)))
            .withElseExpression(cast(StringValue.string("NaN"), "FLOAT"))
            .build());
  }

  @Override
  public Expression convertLOWER(Function function) {
    return function;
  }

  @Override
  public Expression convertLPAD(Function function) {
    return function;
  }

  @Override
  public Expression convertMAX(Function function) {
    return function;
  }

  @Override
  public Expression convertMEDIAN(Function function) {
    return function;
  }

  @Override
  public Expression convertMIN(Function function) {
    return function;
  }

  @Override
  public Expression convertMINUTE(Function function) {
    return function;
  }

  @Override
  public Expression convertMOD(Function function) {
    return function;
  }

  @Override
  public Expression convertMONTH(Function function) {
    return function;
  }

  @Override
  public Expression convertMONTHNAME(Function function) {
    return function;
  }

  @Override
  public Expression convertNOW(Expression expression) {
    return TimeKeyExpression.timeKey("NOW()");
  }

  @Override
  public Expression convertNTILE(Function function) {
    return function;
  }

  @Override
  public Expression convertNULLIF(Function function) {
    return function;
  }

  @Override
  public Expression convertNVL(Function function) {
    // All parameters are passed on as they are, with no count check.
    return Function.function("IFNULL", function.getParameterExprs());
  }

  @Override
  public Expression convertOCTET_LENGTH(Function function) {
    return function;
  }

  @Override
  public Expression convertONLY_AGG(Function function) {
    // Returns the value when all of the non-null values in the expression are the same.
    if (function.getParameterExprs().size() != 1) {
      // Only a single-argument call is accepted.
      throw new IllegalArgumentException("Incorrect number of parameters for ONLY function");
    }
    Expression param = function.getParameterExprs().get(0);
    // Produces CASE WHEN MIN(p) = MAX(p) THEN MAX(p) ELSE NULL END; if the non-null values differ,
    // or all are NULL so MIN and MAX are NULL, the comparison is not true and NULL is the result.
    return caseWhen(
        null,
        nullValue(),
        when(
            equalsTo(function("MIN", param), function("MAX", param)),
            function("MAX", param)));
  }

  @Override
  public Expression convertPERCENTILE(Function function) {
    return function;
  }

  @Override
  public Expression convertPERCENTILE25(Function function) {
    return function;
  }

  @Override
  public Expression convertPERCENTILE75(Function function) {
    return function;
  }

  @Override
  public Expression convertPERCENTILE99(Function function) {
    return function;
  }

  @Override
  public Expression convertPERCENTILE_CONT(Function function) {
    return function;
  }

  @Override
  public Expression convertPERIOD_ADD(Function function) {
    return function;
  }

  @Override
  public Expression convertPERIOD_DIFF(Function function) {
    return function;
  }

  @Override
  public Expression convertPOWER(Function function) {
    return function;
  }

  @Override
  public Expression convertPOW(Function function) {
    return function;
  }

  @Override
  public Expression convertQUARTER(Function function) {
    return function;
  }

  @Override
  public Expression convertRAND(Function function) {
    return function;
  }

  @Override
  public Expression convertRANK(Function function) {
    return function;
  }

  @Override
  public Expression convertREPLACE(Function function) {
    return function;
  }

  @Override
  public Expression convertRIGHT(Function function) {
    return function;
  }

  @Override
  public Expression convertROUND(Function function) {
    return function;
  }

  @Override
  public Expression convertRPAD(Function function) {
    return function;
  }

  @Override
  public Expression convertSEC_TO_TIME(Function function) {
    return function;
  }

  @Override
  public Expression convertSECOND(Function function) {
    return function;
  }

  @Override
  public Expression convertSQRT(Function function) {
    return function;
  }

  @Override
  public Expression convertSPLIT_PART(Function function) {
    return function;
  }

  @Override
  public Expression convertSTDDEV(Function function) {
    return function;
  }

  @Override
  public Expression convertSTDDEV_POP(Function function) {
    return function;
  }

  @Override
  public Expression convertSTRPOS(Function function) {
    return function;
  }

  @Override
  public Expression convertSTR_TO_DATE(Function function) {

    // At least the input string and the format are required; parameters beyond two are kept unless
    // the format gets padded.
    if (function.getParameterExprs().size() < 2) {
      throw new IllegalArgumentException(
          "Incorrect number of parameters for STR_TO_DATE function");
    }

    // The format parameter must be a string literal
    if (!(function.getParameterExprs().get(1) instanceof StringValue)) {
      throw new IllegalArgumentException(
          "Incorrect type of parameter for STR_TO_DATE function format");
    }
    // Every contains check below reads the unescaped text of this literal.
    StringValue format = (StringValue) function.getParameterExprs().get(1);

    // only rewrite date related formats
    boolean containsYear = year.stream().anyMatch(s -> format.getNotEscapedValue().contains(s));
    boolean containsMonth = month.stream().anyMatch(s -> format.getNotEscapedValue().contains(s));
    boolean containsDay = day.stream().anyMatch(s -> format.getNotEscapedValue().contains(s));
    boolean containsDayOfYear = dayOfYear.stream().anyMatch(s -> format.getNotEscapedValue().contains(s));


    // Ensure STR_TO_DATE is valid where Month and year is defined but no day, in which case day just defaults to 1
    Function.Builder builder = Function.builder(function).withName("STR_TO_DATE");
    // Pads only when year and month are present and neither day-of-month nor day-of-year is; a
    // format with only a year, or with no date parts, is left alone.
    if (containsYear && containsMonth && !containsDayOfYear && !containsDay) {
      // Example: format '%Y-%m' becomes '%d/%Y-%m', and input '2020-05' is wrapped as
      // CONCAT('01/', input) to give '01/2020-05', so the parsed date falls on day 1.
      StringValue newFormat = StringValue.string("%d/" + format.getNotEscapedValue());
      Function concatFunc = function("CONCAT", StringValue.string("01/"),
              function.getParameterExprs().get(0));
      // Replaces the whole parameter list, so any parameter after the format is dropped on this
      // path.
      builder.withParameters(list(concatFunc, newFormat));
    }

    return builder.build();
  }

  @Override
  public Expression convertSUBDATE(Function function) {
    return function;
  }

  @Override
  public Expression convertSUBSTRING(Function function) {
    return function;
  }

  @Override
  public Expression convertSUBTIME(Function function) {
    return function;
  }

  @Override
  public Expression convertSUM(Function function) {
    return function;
  }

  @Override
  public Expression convertSYSDATE(Function function) {
    return function;
  }

  @Override
  public Expression convertTIME(Function function) {
    return function;
  }

  @Override
  public Expression convertTIME_FORMAT(Function function) {
    return function;
  }

  @Override
  public Expression convertTIME_TO_SEC(Function function) {
    return function;
  }

  @Override
  public Expression convertTIMEDIFF(Function function) {
    return function;
  }

  @Override
  public Expression convertTIMESTAMP(Function function) {
    return function;
  }

  @Override
  public Expression convertTO_CHAR(Function function) {
    return function;
  }

  @Override
  public Expression convertTO_DATE(Function function) {
    return function;
  }

  @Override
  public Expression convertTO_DAYS(Function function) {
    return function;
  }

  @Override
  public Expression convertTO_NUMBER(Function function) {
    // Any parameter after the first, such as a format, is dropped.
    return cast(function.getParameterExprs().get(0), "SIGNED");
  }

  @Override
  public Expression convertTRIM(Function function) {
    return function;
  }

  @Override
  public Expression convertTRUNC(Function function) {

    // Always assume first param is the date, second is the period

    if (function.getParameterExprs().size() < 2) {
      // The date and the period are both required; parameters after the second are ignored.
      throw new IllegalArgumentException(
          "Incorrect number of parameters for TRUNC function");
    }
    // Convert the Oracle format to MySQL format
    String convertedFormat = EngineFunctionUtils.convertOracleFormatToMySQL(
            function.getParameterExprs().get(1).toString());
    // The period is converted from its SQL text via toString, so a literal's own quoting reaches
    // the converter, and the result is wrapped as a new string literal for DATE_FORMAT.
    return Function.function("DATE_FORMAT", function.getParameterExprs().get(0),
            StringValue.string(convertedFormat));
  }

  @Override
  public Expression convertTRY_CAST(Function function) {
    return function;
  }

  @Override
  public Expression convertUNIX_TIMESTAMP(Function function) {
    return function;
  }

  @Override
  public Expression convertUPPER(Function function) {
    return function;
  }

  @Override
  public Expression convertVAR_POP(Function function) {
    return function;
  }

  @Override
  public Expression convertWEEK(Function function) {

    // Only the single-parameter form is rewritten; other forms are returned unchanged
    if (function.getParameterExprs().size() == 1) {
      Expression date = function.getParameterExprs().get(0);
      Function weekFunction = Function.function("WEEK", date, longValue(0));
      // This local named year hides the field of the same name for the rest of the block.
      Function year = Function.function("YEAR", date);
      Function makedate = Function.function("MAKEDATE", year, longValue(1));
      Function dayofweek = Function.function("DAYOFWEEK", makedate);
      // DAYOFWEEK returns 1 for Sunday, so the test asks whether January 1 of the date's year is a
      // Sunday.
      EqualsTo dayofweekEquals1 = equalsTo(dayofweek, longValue(1));
      List<WhenClause> whenClauses = new ArrayList<>();
      WhenClause whenClause = WhenClause.when(dayofweekEquals1, longValue(0));
      whenClauses.add(whenClause);

      // Example: if January 1 is a Wednesday, WEEK(that date, 0) is 0 and the CASE adds 1, giving
      // 1; if January 1 is a Sunday, WEEK is already 1 and the CASE adds 0.
      CaseExpression caseExpression = caseExpr(null, whenClauses, longValue(1));

      // Casts the CASE result to SIGNED with the explicit CAST keyword, through the helper below.
      CastExpression castToUnsigned = createCastExpression(caseExpression, "SIGNED");

      Addition addition = Addition.addition(weekFunction, castToUnsigned);

      // The parentheses keep the addition grouped when the result is embedded in a larger
      // expression.
      return paren(addition);
    }
    return function;
  }

  // Standardizes to WEEKDAY (Monday=0)
  @Override
  public Expression convertWEEKDAY(Function function) {
    // Delegates to DAYOFWEEK, so both names yield WEEKDAY on the first parameter only.
    return this.convertDAYOFWEEK(function);
  }

  @Override
  public Expression convertWEEKOFYEAR(Function function) {
    return function;
  }

  @Override
  public Expression convertWIDTH_BUCKET(Function function) {
    return function;
  }

  @Override
  public Expression convertYEAR(Function function) {
    return function;
  }

  @Override
  public Expression convertYEARWEEK(Function function) {
    return function;
  }

  /**
   * Builds a CAST(expr AS type) node with the keyword form; convertWEEK is the only caller shown.
   */
  private CastExpression createCastExpression(Expression leftExpression, String dataType) {
    return CastExpression.builder()
        .withUseCastKeyword(true)
        .withLeftExpression(leftExpression)
        .withType(ColDataType.colDataType(dataType))
        .build();
  }

}
