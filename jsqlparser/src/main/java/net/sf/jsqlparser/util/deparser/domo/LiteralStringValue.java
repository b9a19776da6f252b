/*
 * A StringValue whose toString returns the exact text it was given instead of StringValue's own
 * rendering.
 */
package net.sf.jsqlparser.util.deparser.domo;

import net.sf.jsqlparser.expression.StringValue;

public class LiteralStringValue extends StringValue {

    private String literalValue;

    public LiteralStringValue(String value) {
        super(false, value, null);
        this.literalValue = value;
    }

    @Override
    public String toString() {
        return literalValue;
    }
}
