/*
 * Renders expressions in SQL Server syntax on top of the SQL-92 expression deparser, writing into
 * the inherited buffer. It quotes with double quotes, forces casts into CAST keyword form, and
 * prefixes non-ASCII string literals with N when the use_nvarchar_on_strings feature is on. It
 * also maps cast target types. Each rendered function's upper-cased original name is added to the
 * inherited functions list, and a function flagged as AT TIME ZONE is written as an infix clause
 * instead of a call.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sqlserver;

import com.google.common.base.CharMatcher;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

/**
 * SqlServer specific expression de-parser
 *
 */
public class SqlServerExpressionDeParser extends Sql92ExpressionDeParser {

    public SqlServerExpressionDeParser(final DeParserConfig deParserConfig) {
        super(deParserConfig);
    }

    @Override
    public char getColumnQuoteChar() {
        return '"';
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    public CastExpression visitExpr(CastExpression castExpression) {
        return super.visitExpr(CastExpression.builder(castExpression)
                .withUseCastKeyword(true)
                .build());
    }

    @Override
    public StringValue visitExpr(StringValue stringValue) {
        // Example: with the feature on, 'café' contains a non-ASCII character and is written as
        // N'café', while 'cafe' is written unchanged.
        if (shouldApplyNVarChar(stringValue.toString())) {
            buffer.append("N");
        }
        buffer.append(stringValue);
        return stringValue;
    }

    private boolean shouldApplyNVarChar(String target) {
        return featureEnabled(DeParserConfig.DeParserFeature.use_nvarchar_on_strings) && stringIsLiteral(target) &&
                !CharMatcher.ascii().matchesAllOf(target);
    }

    private boolean stringIsLiteral(String rightExp) {
        // Only the first character is checked for a single quote; null or empty text returns false
        // before charAt is reached.
        return rightExp != null && rightExp.length() > 0 && rightExp.charAt(0) == '\'';
    }

    @Override
    public Function visitExpr(Function function) {
        if (function.isEscaped()) {
            buffer.append("{fn ");
        }

        InternalFunction internalFunction = new InternalFunction(function);
        // The name is recorded before either branch runs, so AT TIME ZONE functions are listed
        // too.
        functions.add(internalFunction.originalFunctionNameUpperCase);

        if (internalFunction.atTimeZone) {
            atTimeZoneClause(internalFunction);

        } else {

            buffer.append(internalFunction.functionName);
            if (function.isAllColumns()) {
                buffer.append("(*)");
            } else if (internalFunction.parameters == null) {
                if (internalFunction.requiresParenthesis) {
                    buffer.append("()");
                }
            } else {
                // The bracket flag is saved and restored so later expression lists keep the
                // caller's setting. With DISTINCT the opening parenthesis is already written, so
                // brackets are turned off and the closing one is appended after the cast type,
                // e.g. COUNT(DISTINCT a).
                boolean oldUseBracketsInExprList = useBracketsInExprList;
                if (internalFunction.distinct) {
                    useBracketsInExprList = false;
                    buffer.append("(DISTINCT ");
                } else {
                    useBracketsInExprList = true;
                }
                visitItemsList(internalFunction.parameters);
                buffer.append(internalFunction.castType);

                useBracketsInExprList = oldUseBracketsInExprList;
                if (internalFunction.distinct) {
                    buffer.append(")");
                }
            }

            if (internalFunction.escaped) {
                buffer.append("}");
            }
        }

        return function;
    }

    private void atTimeZoneClause(InternalFunction internalFunction) {
        buffer.append("(");

        // Parameters must be non-null with at least two expressions: the first is the timestamp
        // and the second the zone, giving e.g. (ts AT TIME ZONE 'UTC').
        final Expression timestamp = internalFunction.parameters.getExpressions().get(0);
        final Expression timeZone = internalFunction.parameters.getExpressions().get(1);

        timestamp.accept(this);
        buffer.append(" AT TIME ZONE ");
        timeZone.accept(this);

        buffer.append(")");
    }

    @Override
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
        // Four types pass through upper-cased and TIMESTAMP becomes DATETIME. These branches start
        // from an empty builder, so only the data-type string is kept. Any other type is decided
        // by the base class, and its result is copied into the builder.
        ColDataType.Builder colDataTypeBuilder = ColDataType.builder();
        switch (colDataTypeProvider.getType()
                .getDataType().toUpperCase()) {
            case "DATETIME":
            case "VARCHAR(6)":
            case "VARCHAR(2)":
            case "DATETIMEOFFSET": {
                // pass-through
                colDataTypeBuilder.withDataType(colDataTypeProvider.getType()
                        .getDataType().toUpperCase());
                break;
            }
            case "TIMESTAMP": {
                colDataTypeBuilder.withDataType("DATETIME");
                break;
            }
            default: {
                colDataTypeBuilder = ColDataType.builder(super.castDataTypeCheck(colDataTypeProvider));
                break;
            }
        }
        return colDataTypeBuilder.build();
    }
}
