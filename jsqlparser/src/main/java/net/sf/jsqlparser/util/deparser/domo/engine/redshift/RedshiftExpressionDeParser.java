/*
 * Deparses SQL for Redshift as Postgres does, except that three platform cast type names are
 * renamed before the Postgres type checks run.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.redshift;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.postgres.PostgresExpressionDeParser;

/**
 * Postgres deparsing with the platform's cast types named as Redshift names them.
 */
public class RedshiftExpressionDeParser extends PostgresExpressionDeParser {

    public RedshiftExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
        ColDataType type = colDataTypeProvider.getType();
        // Upper-casing makes the match ignore case, and the builder copies the type so only its
        // name changes: CAST(x AS double) becomes DOUBLE PRECISION and DATETIME becomes TIMESTAMP.
        switch (type.getDataType().toUpperCase()) {
            case "DATETIME":
                return ColDataType.builder(type).withDataType("TIMESTAMP").build();
            case "DOUBLE":
                return ColDataType.builder(type).withDataType("DOUBLE PRECISION").build();
            // a CHAR without length is one character in Redshift
            case "CHAR":
                return ColDataType.builder(type).withDataType("VARCHAR").build();
            default:
                // Any other type name gets the Postgres handling unchanged.
                return super.castDataTypeCheck(colDataTypeProvider);
        }
    }
}
