/*
 * Turns single date-format specifiers into Vertica template patterns. Each convert override
 * appends a fixed pattern fragment to the caller's shared buffer and returns null, and none of
 * them reads toBeFormatted or canReturnExpressions. Literal text is delimited with a double quote.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.vertica;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.util.deparser.domo.AbstractDateFormatSpecifierTranslator;

public class VerticaDateFormatSpecifierTranslator extends AbstractDateFormatSpecifierTranslator {

    /**
     * Double quotes enclose literal text inside a Vertica (PostgreSQL-style) template pattern, so
     * plain text is not read as pattern letters.
     */
    @Override
    public Character getNonFormatDelimiterChar() {
        return '"';
    }

    /**
     * Always true for this engine, which pairs it with the double-quote delimiter above.
     */
    @Override
    public boolean isUsingNonFormatDelimiterChar() {
        return true;
    }

    /**
     * Dy is the abbreviated day name, such as Mon or Tue.
     */
    @Override
    public Expression convertALowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("Dy");
        return null;
    }

    @Override
    public Expression convertBLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("Mon");
        return null;
    }

    /**
     * DD is the zero-padded day of the month, 01 to 31.
     */
    @Override
    public Expression convertDLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("DD");
        return null;
    }

    /**
     * US is microseconds, 000000 to 999999.
     */
    @Override
    public Expression convertFLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("US");
        return null;
    }

    /**
     * HH12 is the hour on a 12-hour clock, 01 to 12.
     */
    @Override
    public Expression convertHLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("HH12");
        return null;
    }

    @Override
    public Expression convertHUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("HH");
        return null;
    }

    @Override
    public Expression convertILowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("MI");
        return null;
    }

    /**
     * DDD is the day of the year, 001 to 366.
     */
    @Override
    public Expression convertJLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("DDD");
        return null;
    }

    @Override
    public Expression convertMLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("MM");
        return null;
    }

    /**
     * Month is the full month name, blank-padded to nine characters.
     */
    @Override
    public Expression convertMUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("Month");
        return null;
    }

    @Override
    public Expression convertPLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("PM");
        return null;
    }

    /**
     * A whole 12-hour time with meridian in one fragment, rendering a value such as 02:05:09 PM.
     */
    @Override
    public Expression convertRLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("HH12:MI:SS PM");
        return null;
    }

    @Override
    public Expression convertSLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("SS");
        return null;
    }

    @Override
    public Expression convertTUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("HH:MI:SS");
        return null;
    }

    /**
     * IW is the ISO 8601 week number, 01 to 53.
     */
    @Override
    public Expression convertVLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("IW");
        return null;
    }

    /**
     * D is the day of the week counted from Sunday as 1.
     */
    @Override
    public Expression convertWLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("D");
        return null;
    }

    @Override
    public Expression convertWUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("Day");
        return null;
    }

    /**
     * IYYY is the ISO 8601 week-numbering year, which can differ from YYYY around the new year.
     */
    @Override
    public Expression convertXLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("IYYY");
        return null;
    }

    /**
     * YY keeps only the last two digits of the year.
     */
    @Override
    public Expression convertYLowerCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("YY");
        return null;
    }

    @Override
    public Expression convertYUpperCase(StringBuilder buffer, Expression toBeFormatted, boolean canReturnExpressions) {
        buffer.append("YYYY");
        return null;
    }

}
