/*
 * Maps a parsed SQL function call, or a bare time keyword, to a replacement expression. It
 * upper-cases the name and switches to one abstract convert method per known name, so an
 * implementing class supplies only the per-function rewrites. convertTimeKeyExpression handles a
 * few keywords itself and sends the rest into the same switch. convertFunction can run
 * Helpers.checkParameterValidity before dispatch; for an unknown name it either throws
 * UnsupportedFunctionException or returns the call untouched. Implementations also get two
 * helpers: createCastExpression builds a cast node, and ensureFunctionName renames a call only
 * when its name differs.
 */
package net.sf.jsqlparser.util.deparser.domo;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;
import net.sf.jsqlparser.util.exception.Helpers;

/**
 * Dispatches known functions by name to their translations.
 *
 */
public interface FunctionTranslator {

    /**
     * Each convert method gets the Function exactly as dispatched. Only the switch key is
     * upper-cased, so the name inside still has the letter case it was written with;
     * ensureFunctionName can normalise it when the output needs a fixed spelling.
     */
    Expression convertABS(Function function);
    Expression convertADDDATE(Function function);
    Expression convertADDTIME(Function function);
    Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function);
    Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function);
    Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function);
    Expression convertAPPROXIMATE_MEDIAN(Function function);
    Expression convertAPPROXIMATE_PERCENTILE(Function function);
    Expression convertAVG(Function function);
    Expression convertCASE(Function function);
    Expression convertCAST(Function function);
    Expression convertCEILING(Function function);
    Expression convertCOALESCE(Function function);
    Expression convertCONCAT(Function function);
    Expression convertCONVERT_TZ(Function function);
    Expression convertCORR(Function function);
    Expression convertCOUNT(Function function);
    /**
     * Only the name CURDATE reaches this method; CURRENT_DATE has its own case and method, so the
     * two are translated independently unless an implementation delegates one to the other.
     */
    Expression convertCURDATE(Function function);
    /**
     * This method and convertCURRENT_TIME, convertCURRENT_TIMESTAMP and convertNOW take an
     * Expression rather than a Function. convertTimeKeyExpression passes them the
     * TimeKeyExpression itself, while convertFunction passes a Function, so implementations
     * receive either type.
     */
    Expression convertCURRENT_DATE(Expression function);
    Expression convertCURRENT_TIME(Expression function);
    Expression convertCURRENT_TIMESTAMP(Expression function);
    Expression convertCURTIME(Function function);
    Expression convertDATE(Function function);
    Expression convertDATE_ADD(Function function);
    Expression convertDATE_FORMAT(Function function);
    Expression convertDATE_SUB(Function function);
    Expression convertDATE_TRUNC(Function function);
    Expression convertDATEDIFF(Function function);
    Expression convertDAY(Function function);
    Expression convertDAYNAME(Function function);
    Expression convertDAYOFMONTH(Function function);
    Expression convertDAYOFWEEK(Function function);
    Expression convertDAYOFYEAR(Function function);
    Expression convertFIRST_VALUE(Function function);
    Expression convertFIXED(Function function);
    Expression convertFLOOR(Function function);
    Expression convertFROM_DAYS(Function function);
    Expression convertFROM_UNIXTIME(Function function);
    Expression convertHOUR(Function function);
    Expression convertIFNULL(Function function);
    Expression convertINITCAP(Function function);
    Expression convertINSTR(Function function);
    Expression convertLAG(Function function);
    Expression convertLAST_DAY(Function function);
    Expression convertLAST_VALUE(Function function);
    Expression convertLEAD(Function function);
    Expression convertLEFT(Function function);
    Expression convertLENGTH(Function function);
    Expression convertLISTAGG(Function function);
    Expression convertLN(Function function);
    Expression convertLOG(Function function);
    Expression convertLOWER(Function function);
    Expression convertLPAD(Function function);
    Expression convertMAX(Function function);
    Expression convertMEDIAN(Function function);
    Expression convertMIN(Function function);
    Expression convertMINUTE(Function function);
    Expression convertMOD(Function function);
    Expression convertMONTH(Function function);
    Expression convertMONTHNAME(Function function);
    /**
     * Like the CURRENT_* methods, this receives a TimeKeyExpression when reached from
     * convertTimeKeyExpression and a Function when reached from convertFunction.
     */
    Expression convertNOW(Expression f);
    Expression convertNTILE(Function function);
    Expression convertNULLIF(Function function);
    Expression convertNVL(Function function);
    Expression convertOCTET_LENGTH(Function function);
    Expression convertONLY_AGG(Function function);
    Expression convertPERCENTILE(Function function);
    Expression convertPERCENTILE25(Function function);
    Expression convertPERCENTILE75(Function function);
    Expression convertPERCENTILE99(Function function);
    Expression convertPERCENTILE_CONT(Function function);
    Expression convertPERIOD_ADD(Function function);
    Expression convertPERIOD_DIFF(Function function);
    Expression convertPOWER(Function function);
    /**
     * Reached only for the name POW; POWER dispatches to convertPOWER, so both must be implemented
     * for the two spellings to translate the same way.
     */
    Expression convertPOW(Function function);
    Expression convertQUARTER(Function function);
    /**
     * Receives both RAND and RANDOM calls, and the Function keeps the spelling it was written
     * with, so implementations may see either name.
     */
    Expression convertRAND(Function function);
    Expression convertRANK(Function function);
    Expression convertREPLACE(Function function);
    Expression convertRIGHT(Function function);
    Expression convertROUND(Function function);
    Expression convertRPAD(Function function);
    Expression convertSEC_TO_TIME(Function function);
    Expression convertSECOND(Function function);
    Expression convertSQRT(Function function);
    Expression convertSPLIT_PART(Function function);
    Expression convertSTDDEV(Function function);
    Expression convertSTDDEV_POP(Function function);
    Expression convertSTRPOS(Function function);
    Expression convertSTR_TO_DATE(Function function);
    Expression convertSUBDATE(Function function);
    Expression convertSUBSTRING(Function function);
    Expression convertSUBTIME(Function function);
    Expression convertSUM(Function function);
    /**
     * Also reached for keyword text that falls through convertTimeKeyExpression, e.g. "sysdate",
     * which arrives as a Function named SYSDATE with no arguments.
     */
    Expression convertSYSDATE(Function function);
    Expression convertTIME(Function function);
    Expression convertTIME_FORMAT(Function function);
    Expression convertTIME_TO_SEC(Function function);
    Expression convertTIMEDIFF(Function function);
    Expression convertTIMESTAMP(Function function);
    Expression convertTO_CHAR(Function function);
    Expression convertTO_DATE(Function function);
    Expression convertTO_DAYS(Function function);
    Expression convertTO_NUMBER(Function function);
    Expression convertTRIM(Function function);
    Expression convertTRUNC(Function function);
    Expression convertTRY_CAST(Function function);
    Expression convertUNIX_TIMESTAMP(Function function);
    Expression convertUPPER(Function function);
    Expression convertVAR_POP(Function function);
    Expression convertWEEK(Function function);
    Expression convertWEEKDAY(Function function);
    Expression convertWEEKOFYEAR(Function function);
    Expression convertWIDTH_BUCKET(Function function);
    Expression convertYEAR(Function function);
    Expression convertYEARWEEK(Function function);

    /**
     * Normalises the keyword text by upper-casing it and removing every "()" occurrence, so
     * "now()", "Now" and "NOW" all become NOW before the switch.
     */
    default Expression convertTimeKeyExpression(TimeKeyExpression currentTimeExpression) throws UnsupportedFunctionException {
        String timeKeyName = currentTimeExpression.getStringValue().toUpperCase().replace("()", "");
        switch (timeKeyName) {
            case "CURRENT_DATE":
                return convertCURRENT_DATE(currentTimeExpression);
            case "NOW":
                return convertNOW(currentTimeExpression);
            case "CURRENT_TIMESTAMP":
                return convertCURRENT_TIMESTAMP(currentTimeExpression);
            case "CURRENT_TIME":
                return convertCURRENT_TIME(currentTimeExpression);
            // These two return before convertFunction, so neither the parameter check nor the
            // unknown-name handling applies to them.
            case "LOCALTIME":
            case "LOCALTIMESTAMP":
                // LOCALTIME and LOCALTIMESTAMP are returned unchanged
                return currentTimeExpression;
        }
        // Any other keyword becomes a Function with the upper-cased name and no arguments, built
        // with buildUnsafe, and goes through the checked, non-strict overload. Example: "sysdate"
        // reaches convertSYSDATE. An unrecognised keyword comes back as this new Function rather
        // than the original TimeKeyExpression, and the unknown-name branch does not throw for it.
        return convertFunction(Function.builder().withName(timeKeyName).buildUnsafe());

    }

    /**
     * Default entry point: parameter validity is checked, and an unknown name is returned
     * unchanged rather than rejected.
     */
    default Expression convertFunction(Function function) throws UnsupportedFunctionException {
        return convertFunction(function, true, false);
    }

    /**
     * Matching is case-insensitive because only the switch key is upper-cased: "date_add" and
     * "Date_Add" both select convertDATE_ADD. A null name fails here with a NullPointerException
     * before any check runs.
     */
    default Expression convertFunction(Function function, boolean checkParameterValidity, boolean strict) throws UnsupportedFunctionException {
        String functionName = function.getName().toUpperCase();

        // The check runs before the name is looked up, so it also applies to names with no case
        // below; if it throws, the call ends before dispatch.
        if ( checkParameterValidity ) {
            Helpers.checkParameterValidity(function);
        }

        // Case order does not matter because each label is a distinct constant. Supporting a new
        // function means adding an abstract method and a case here, and every implementing class
        // must then supply that method to compile.
        switch (functionName) {
            case "ABS":
                return convertABS(function);
            case "ADDDATE":
                return convertADDDATE(function);
            case "ADDTIME":
                return convertADDTIME(function);
            case "APPROXIMATE_COUNT_DISTINCT":
                return convertAPPROXIMATE_COUNT_DISTINCT(function);
            case "APPROXIMATE_COUNT_DISTINCT_SYNOPSIS":
                return convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(function);
            case "APPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS":
                return convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(function);
            case "APPROXIMATE_MEDIAN":
                return convertAPPROXIMATE_MEDIAN(function);
            case "APPROXIMATE_PERCENTILE":
                return convertAPPROXIMATE_PERCENTILE(function);
            case "AVG":
                return convertAVG(function);
            case "CASE":
                return convertCASE(function);
            case "CAST":
                return convertCAST(function);
            case "CEILING":
                return convertCEILING(function);
            case "COALESCE":
                return convertCOALESCE(function);
            case "CONCAT":
                return convertCONCAT(function);
            case "CONVERT_TZ":
                return convertCONVERT_TZ(function);
            case "COUNT":
                return convertCOUNT(function);
            case "CURDATE":
                return convertCURDATE(function);
            case "CURRENT_DATE":
                return convertCURRENT_DATE(function);
            case "CURRENT_TIME":
                return convertCURRENT_TIME(function);
            case "CURRENT_TIMESTAMP":
                return convertCURRENT_TIMESTAMP(function);
            case "CURTIME":
                return convertCURTIME(function);
            case "DATE":
                return convertDATE(function);
            case "DATE_ADD":
                return convertDATE_ADD(function);
            case "DATE_FORMAT":
                return convertDATE_FORMAT(function);
            case "DATE_SUB":
                return convertDATE_SUB(function);
            case "DATE_TRUNC":
                return convertDATE_TRUNC(function);
            case "DATEDIFF":
                return convertDATEDIFF(function);
            case "DAY":
                return convertDAY(function);
            case "DAYNAME":
                return convertDAYNAME(function);
            case "DAYOFMONTH":
                return convertDAYOFMONTH(function);
            case "DAYOFWEEK":
                return convertDAYOFWEEK(function);
            case "DAYOFYEAR":
                return convertDAYOFYEAR(function);
            case "FIRST_VALUE":
                return convertFIRST_VALUE(function);
            case "FIXED":
                return convertFIXED(function);
            case "FLOOR":
                return convertFLOOR(function);
            case "FROM_DAYS":
                return convertFROM_DAYS(function);
            case "FROM_UNIXTIME":
                return convertFROM_UNIXTIME(function);
            case "HOUR":
                return convertHOUR(function);
            case "IFNULL":
                return convertIFNULL(function);
            case "INITCAP":
                return convertINITCAP(function);
            case "INSTR":
                return convertINSTR(function);
            case "LAG":
                return convertLAG(function);
            case "LAST_DAY":
                return convertLAST_DAY(function);
            case "LAST_VALUE":
                return convertLAST_VALUE(function);
            case "LEAD":
                return convertLEAD(function);
            case "LEFT":
                return convertLEFT(function);
            case "LENGTH":
                return convertLENGTH(function);
            case "LISTAGG":
                return convertLISTAGG(function);
            case "LN":
                return convertLN(function);
            case "LOWER":
                return convertLOWER(function);
            case "LOG":
                return convertLOG(function);
            case "LPAD":
                return convertLPAD(function);
            case "MAX":
                return convertMAX(function);
            case "MEDIAN":
                return convertMEDIAN(function);
            case "MIN":
                return convertMIN(function);
            case "MINUTE":
                return convertMINUTE(function);
            case "MOD":
                return convertMOD(function);
            case "MONTH":
                return convertMONTH(function);
            case "MONTHNAME":
                return convertMONTHNAME(function);
            case "NOW":
                return convertNOW(function);
            case "NTILE":
                return convertNTILE(function);
            case "NULLIF":
                return convertNULLIF(function);
            case "NVL":
                return convertNVL(function);
            case "OCTET_LENGTH":
                return convertOCTET_LENGTH(function);
            case "ONLY_AGG":
                return convertONLY_AGG(function);
            case "PERCENTILE":
                return convertPERCENTILE(function);
            case "PERCENTILE25":
                return convertPERCENTILE25(function);
            case "PERCENTILE75":
                return convertPERCENTILE75(function);
            case "PERCENTILE99":
                return convertPERCENTILE99(function);
            case "PERCENTILE_CONT":
                return convertPERCENTILE_CONT(function);
            case "PERIOD_ADD":
                return convertPERIOD_ADD(function);
            case "PERIOD_DIFF":
                return convertPERIOD_DIFF(function);
            case "POWER":
                return convertPOWER(function);
            case "POW":
                return convertPOW(function);
            case "QUARTER":
                return convertQUARTER(function);
            // RANDOM shares the RAND handler by falling through to the same return.
            case "RAND":
            case "RANDOM":
                return convertRAND(function);
            case "RANK":
                return convertRANK(function);
            case "REPLACE":
                return convertREPLACE(function);
            case "RIGHT":
                return convertRIGHT(function);
            case "RPAD":
                return convertRPAD(function);
            case "ROUND":
                return convertROUND(function);
            case "SEC_TO_TIME":
                return convertSEC_TO_TIME(function);
            case "SECOND":
                return convertSECOND(function);
            case "SQRT":
                return convertSQRT(function);
            case "SPLIT_PART":
                return convertSPLIT_PART(function);
            case "STDDEV":
                return convertSTDDEV(function);
            case "STDDEV_POP":
                return convertSTDDEV_POP(function);
            case "STRPOS":
                return convertSTRPOS(function);
            case "STR_TO_DATE":
                return convertSTR_TO_DATE(function);
            case "SUBDATE":
                return convertSUBDATE(function);
            case "SUBSTRING":
                return convertSUBSTRING(function);
            case "SUBTIME":
                return convertSUBTIME(function);
            case "SUM":
                return convertSUM(function);
            case "SYSDATE":
                return convertSYSDATE(function);
            case "TIME":
                return convertTIME(function);
            case "TIME_FORMAT":
                return convertTIME_FORMAT(function);
            case "TIME_TO_SEC":
                return convertTIME_TO_SEC(function);
            case "TIMEDIFF":
                return convertTIMEDIFF(function);
            case "TIMESTAMP":
                return convertTIMESTAMP(function);
            case "TO_CHAR":
                return convertTO_CHAR(function);
            case "TO_DATE":
                return convertTO_DATE(function);
            case "TO_DAYS":
                return convertTO_DAYS(function);
            case "TO_NUMBER":
                return convertTO_NUMBER(function);
            case "TRIM":
                return convertTRIM(function);
            case "TRUNC":
                return convertTRUNC(function);
            case "TRY_CAST":
                return convertTRY_CAST(function);
            case "UNIX_TIMESTAMP":
                return convertUNIX_TIMESTAMP(function);
            case "UPPER":
                return convertUPPER(function);
            case "VAR_POP":
                return convertVAR_POP(function);
            case "WEEK":
                return convertWEEK(function);
            case "WEEKDAY":
                return convertWEEKDAY(function);
            case "WEEKOFYEAR":
                return convertWEEKOFYEAR(function);
            case "WIDTH_BUCKET":
                return convertWIDTH_BUCKET(function);
            // CORR sits out of alphabetical order, which has no effect on which handler runs.
            case "CORR":
                return convertCORR(function);
            case "YEAR":
                return convertYEAR(function);
            case "YEARWEEK":
                return convertYEARWEEK(function);
            default:
                // In strict mode the upper-cased name goes into the message and is also passed as
                // its own argument to the exception.
                if (strict) {
                    throw new UnsupportedFunctionException(String.format("Function '%s' is not supported", functionName), functionName);
                }
                // In non-strict mode the same Function instance is returned, with its original
                // name casing and arguments.
                return function;
        }
    }

    /**
     * Builds a CastExpression of expr to castType, and castTypeOpt supplies the type's arguments
     * as strings. For example, ("DECIMAL", "10", "2") gives type DECIMAL with arguments 10 and 2;
     * with no extra strings an empty array is passed. keyword is stored as the node's
     * use-cast-keyword flag.
     */
    default CastExpression createCastExpression(Expression expr, String castType, boolean keyword, String... castTypeOpt) {
        return CastExpression.builder()
                .withLeftExpression(expr)
                .withUseCastKeyword(keyword)
                .withType(ColDataType.builder().withDataType(castType).withArgumentsStringList(castTypeOpt).build())
                .build();
    }


    /**
     * The comparison is case-sensitive, so a call written "pow" checked against "POW" is rebuilt,
     * while an exact match returns the same instance. Otherwise a new Function is built from the
     * given one through Function.builder(function) with its name set to name.
     */
    default Function ensureFunctionName(Function function, String name) {
        if (function.getName().equals(name)) {
            return function;
        }
        return Function.builder(function).withName(name).build();
    }
}
