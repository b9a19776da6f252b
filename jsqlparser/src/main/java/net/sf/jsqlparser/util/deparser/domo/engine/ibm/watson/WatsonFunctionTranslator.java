/*
 * Function translation for Watson is exactly the DB2 translation, with nothing overridden.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.watson;

import net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2.DB2FunctionTranslator;

public class WatsonFunctionTranslator extends DB2FunctionTranslator {
}
