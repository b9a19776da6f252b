/*
 * Deparses expressions for MySQL. String literals get their backslashes doubled, integer casts are
 * written as SIGNED, and case-sensitive LIKE becomes LIKE BINARY; everything else follows the
 * SQL-92 deparser.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.mysql;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class MySqlExpressionDeParser extends Sql92ExpressionDeParser {
	public MySqlExpressionDeParser(DeParserConfig config) {
		super(config);
	}

	@Override
	public StringValue visitExpr(StringValue stringValue) {
		// Each backslash in the escaped value is doubled, e.g. a\b becomes a\\b, because MySQL
		// reads a backslash in a string literal as an escape.
		stringValue = net.sf.jsqlparser.expression.StringValue.string(stringValue.getEscapedValue()
				.replace("\\", "\\\\"));
		buffer.append(stringValue);
		return stringValue;
	}
	
	@Override
	public InternalFunction convertFunction(FunctionBase function) {
		return new InternalFunction(function);
	}

	@Override
	public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
		// Matching ignores case. INT, INTEGER and SIGNED all become SIGNED while other parts of
		// the type are copied from the original, e.g. CAST(x AS integer) writes SIGNED.
		switch (colDataTypeProvider.getType().getDataType().toUpperCase()) {
		case "INT":
		case "INTEGER":
		case "SIGNED":
			return net.sf.jsqlparser.statement.create.table.ColDataType.builder(colDataTypeProvider.getType())
					.withDataType("SIGNED")
					.build();
		default: 
			return super.castDataTypeCheck(colDataTypeProvider);
		}
	}
	
    @Override
    @Nonnull
    protected String getLikeOpCaseSensitive() {
        // The surrounding spaces let the operator be joined directly between operands.
        return " LIKE BINARY ";
    }

    @Override
    @Nullable
    protected String getLikeOpCaseInsensitive() {
        return " LIKE ";
    }
}
