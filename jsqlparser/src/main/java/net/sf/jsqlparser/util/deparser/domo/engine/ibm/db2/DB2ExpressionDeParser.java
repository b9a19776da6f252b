/*
 * Deparses expressions for DB2, quoting identifiers and columns with double quotes and recording
 * each time keyword it writes in the function list.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2;

import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class DB2ExpressionDeParser extends Sql92ExpressionDeParser {
	public DB2ExpressionDeParser(DeParserConfig config) {
		super(config);
	}

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
    	// Normalizes the keyword for the function list, e.g. "current_date()" becomes
    	// "CURRENT_DATE", while the original text is written to the buffer unchanged.
    	String name = timeKeyExpression.getStringValue()
    			.toUpperCase()
    			.replace("()", "");
    	functions.add(name);
    	buffer.append(timeKeyExpression.getStringValue());
		return timeKeyExpression;
	}

	@Override
	public char getQuoteChar() {
		return '"';
	}

	@Override
	protected char getColumnQuoteChar() {
		return '"';
	}
	
	@Override
	protected InternalFunction convertFunction(FunctionBase function) {
		// Wraps the function without any dialect rewrite.
		return new InternalFunction(function);
	}
}
