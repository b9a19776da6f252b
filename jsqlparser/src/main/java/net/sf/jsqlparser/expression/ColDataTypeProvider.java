package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.statement.create.table.ColDataType;

/**
 * A node carrying a target data type (CAST, TRY_CAST).
 */
public interface ColDataTypeProvider {

    ColDataType getType();
}
