/*
 * Expression deparsing for Watson reuses every DB2 rule unchanged, including double-quote quoting
 * and time keyword recording.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.watson;

import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2.DB2ExpressionDeParser;

public class WatsonExpressionDeParser extends DB2ExpressionDeParser {
	
	public WatsonExpressionDeParser(DeParserConfig config) {
		super(config);
	}
}
