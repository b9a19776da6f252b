package net.sf.jsqlparser.util.deparser.domo;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Translates a MySQL DATE_FORMAT format string into a dialect's format pattern. Each %-specifier
 * goes to its convert method, which appends the dialect's token to the pattern; a specifier the
 * dialect does not override is rejected. Literal text is wrapped in the non-format delimiter when
 * the dialect uses one.
 */
public abstract class AbstractDateFormatSpecifierTranslator {

    /**
     * Read by appendLiteral for each flushed literal run; the same char is placed on both sides of
     * the run.
     */
    public abstract Character getNonFormatDelimiterChar();

    public abstract boolean isUsingNonFormatDelimiterChar();

    /**
     * E.g. "%Y-%m-%d" with Vertica gives YYYY"-"MM"-"DD. Converters are called with
     * canReturnExpressions false, so they must append to the pattern or throw.
     */
    public String translate(String mysqlFormat, Expression toBeFormatted) {
        // pattern is the output; literal holds text not yet flushed, so adjacent literal
        // characters end up in one delimited run instead of one run per character.
        StringBuilder pattern = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            // A '%' as the last character has no specifier after it, so it is kept as literal
            // text: "ab%" yields the single literal run ab%.
            if (c != '%' || i + 1 == mysqlFormat.length()) {
                literal.append(c);
                continue;
            }
            // The pre-increment consumes the specifier character, so the loop resumes after it.
            char specifier = mysqlFormat.charAt(++i);
            // %% is an escaped percent sign. It joins the literal run instead of being converted,
            // so "%d%%" becomes the day token followed by a delimited %.
            if (specifier == '%') {
                literal.append('%');
                continue;
            }
            // Pending literal text must be flushed before the converter appends its token;
            // otherwise the text would land after the token and the order of the format would be
            // lost.
            appendLiteral(pattern, literal);
            // With canReturnExpressions false a converter may only append to pattern; a non-null
            // result is handled the same way as an unsupported specifier.
            if (convert(specifier, pattern, toBeFormatted, false) != null) {
                unsupported(specifier);
            }
        }
        // Flushes text that follows the last specifier, for example the trailing "!" in "%Y!".
        appendLiteral(pattern, literal);
        return pattern.toString();
    }

    private void appendLiteral(StringBuilder pattern, StringBuilder literal) {
        if (literal.length() == 0) {
            return;
        }
        // With the delimiter on, the whole run is wrapped once: literal "-" with '"' gives "-" in
        // quotes. Otherwise the text is appended bare.
        if (isUsingNonFormatDelimiterChar()) {
            pattern.append(getNonFormatDelimiterChar()).append(literal).append(getNonFormatDelimiterChar());
        }
        else {
            pattern.append(literal);
        }
        // Clears the run so the next literal starts empty.
        literal.setLength(0);
    }

    /**
     * Maps a specifier character to its converter. Characters outside this switch, such as %c or
     * %e, go straight to unsupported, so a subclass cannot enable them by overriding a method.
     */
    private Expression convert(char specifier, StringBuilder pattern, Expression toBeFormatted, boolean canReturnExpressions) {
        switch (specifier) {
            case 'a':
                return convertALowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'b':
                return convertBLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'd':
                return convertDLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'f':
                return convertFLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'h':
                return convertHLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'H':
                return convertHUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'i':
                return convertILowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'I':
                return convertIUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'j':
                return convertJLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'm':
                return convertMLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'M':
                return convertMUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'p':
                return convertPLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'r':
                return convertRLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 's':
                return convertSLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'S':
                return convertSUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'T':
                return convertTUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'v':
                return convertVLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'w':
                return convertWLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'W':
                return convertWUpperCase(pattern, toBeFormatted, canReturnExpressions);
            case 'x':
                return convertXLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'y':
                return convertYLowerCase(pattern, toBeFormatted, canReturnExpressions);
            case 'Y':
                return convertYUpperCase(pattern, toBeFormatted, canReturnExpressions);
            default:
                return unsupported(specifier);
        }
    }

    /**
     * Reports the specifier as "%x" through throwFormatError; null is returned only if that call
     * returns.
     */
    private static Expression unsupported(char specifier) {
        EngineFunctionUtils.throwFormatError("%" + specifier);
        return null;
    }

    /**
     * Each default converter rejects its own specifier. A dialect overrides the ones it can write
     * and appends its token to buffer.
     */
    public Expression convertALowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('a');
    }

    public Expression convertBLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('b');
    }

    public Expression convertDLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('d');
    }

    public Expression convertFLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('f');
    }

    public Expression convertHLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('h');
    }

    public Expression convertHUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('H');
    }

    public Expression convertILowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('i');
    }

    public Expression convertIUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return convertHLowerCase(buffer, toBeFormatted, canReturnExpressions);
    }

    public Expression convertJLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('j');
    }

    public Expression convertMLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('m');
    }

    public Expression convertMUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('M');
    }

    public Expression convertPLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('p');
    }

    public Expression convertRLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('r');
    }

    public Expression convertSLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('s');
    }

    /**
     * %S is written like %s, so overriding convertSLowerCase covers both specifiers.
     */
    public Expression convertSUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return convertSLowerCase(buffer, toBeFormatted, canReturnExpressions);
    }

    public Expression convertTUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('T');
    }

    public Expression convertVLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('v');
    }

    public Expression convertWLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('w');
    }

    public Expression convertWUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('W');
    }

    public Expression convertXLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('x');
    }

    public Expression convertYLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('y');
    }

    public Expression convertYUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        return unsupported('Y');
    }
}
