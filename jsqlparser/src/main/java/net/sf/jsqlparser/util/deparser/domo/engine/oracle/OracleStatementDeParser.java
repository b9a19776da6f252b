/*
 * Adapts statements for Oracle before and during deparsing. preProcessStatement walks the tree
 * with a mutable visitor that adds each function and time-key name it meets to the expression
 * deparser's function list, and converts functions through OracleFunctionTranslator. That visitor
 * also turns string literals whose whole text fits a date or timestamp layout into DATE or
 * TIMESTAMP literals. While deparsing, select clauses have GROUP BY and ORDER BY aliases
 * sanitized, FROM aliases print without AS, and select aliases over 30 characters are swapped for
 * generated names kept in replacementToAlias.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.oracle;

import java.text.ParsePosition;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class OracleStatementDeParser extends Sql92StatementDeParser {

    /**
     * parseUnresolved with these patterns checks layout only; field values are not resolved, so
     * out-of-range digits still match.
     */
    private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Maps each generated 30-character alias to the original long alias. It accumulates for the
     * life of this deparser and is not cleared in the code shown.
     */
    private Map<String, String> replacementToAlias = new HashMap<>();

    public OracleStatementDeParser(Statement statement, DeParserConfig config) {
        super(statement, new OracleExpressionDeParser(config), config);
    }

    public OracleStatementDeParser(Statement statement, OracleExpressionDeParser expressionDeParser, DeParserConfig config) {
        super(statement, expressionDeParser, config);
    }

    @Override
    public Statement preProcessStatement(Statement statement) {
        // This is the expression deparser's own list, so names added by the visitor below end up
        // in the same list it fills while rendering.
        List<String> functionNames = expressionVisitor.getFunctions();

        return statement.accept(
            new BaseMutableVisitor() {
                // One translator per preprocessing pass, shared by every function and time key in
                // the statement.
                OracleFunctionTranslator functionTranslator = new OracleFunctionTranslator();

                @Override
                public Expression visitExpr(Function function) {
                    functionNames.add(function.getName().toUpperCase());
                    // Children are visited first, so nested functions are already translated when
                    // the outer one is converted.
                    function = super.visit(function);
                    return functionTranslator.convertFunction(function);
                }

                @Override
                public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
                    // Stripping "()" records "CURRENT_TIME()" and "CURRENT_TIME" under the same
                    // name, matching what the expression deparser records.
                    functionNames.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
                    return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
                }

                @Override
                public Expression visitExpr(StringValue stringValue) {
                    String value = stringValue.getNotEscapedValue();

                    // One position tracks both the error index and how far parsing got; a full
                    // match needs no error and an index equal to the string length.
                    ParsePosition position = new ParsePosition(0);
                    // first, check if we're dealing with a time
                    if ((value.length() > 2 && value.charAt(1) == ':') || (value.length() > 3 && value.charAt(2) == ':')) {
                        timeFormatter.parseUnresolved(value, position);
                        // Requiring the whole string to be consumed keeps a value such as
                        // "12:30:00 extra" as plain text.
                        if (position.getErrorIndex() == -1 && position.getIndex() == value.length()) {
                            // match: Oracle has no TIME type, so it stays the text that TIME() and
                            // CURRENT_TIME give here
                            return stringValue;
                        }

                    } else {
                        // this might be a date
                        dateFormatter.parseUnresolved(value, position);
                        // A timestamp string parses its leading date part without error but stops
                        // at the space, so it reaches the timestamp attempt below rather than
                        // failing here.
                        if (position.getErrorIndex() == -1) {
                            if (position.getIndex() == value.length()) {
                                // match
                                return DateTimeLiteralExpression.dateTimeLiteral("'" + value + "'", DateTimeLiteralExpression.DateTime.DATE);
                            } else {
                                // try more complex timestamp
                                position = new ParsePosition(0);
                                // The position is replaced first because the date attempt left its
                                // index partway through the string.
                                timestampFormatter.parseUnresolved(value, position);

                                if (position.getErrorIndex() == -1 && position.getIndex() == value.length()) {
                                    // match
                                    return DateTimeLiteralExpression.dateTimeLiteral("'" + value + "'", DateTimeLiteralExpression.DateTime.TIMESTAMP);
                                }
                            }
                        }
                    }

                    // Strings that fit no layout, or only fit partway, stay ordinary string
                    // literals.
                    return stringValue;
                }
            }
        );
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        // The sanitizer reads the original select and writes its changes into this builder, which
        // is then built and passed on.
        PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);
        
        // GROUP BY aliases are all removed, while ORDER BY aliases are removed only under the
        // colliding-alias strategy.
        new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
            .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
            .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);
        
        return super.visitSelect(plainSelectBuilder.build());
    }

    @Override
    public Table visitFromItem(Table table) {
        Alias alias = table.getAlias();
        if (alias != null) {
            // The table is rebuilt with an alias whose AS flag is off, so the alias is printed
            // without AS; tables without an alias pass through untouched.
            return super.visitFromItem(table.newBuilder().withAlias(alias.newBuilder().withUseAs(false).build()).build());
        } else {
            return super.visitFromItem(table);
        }
    }

    @Override
    public FromItem visitFromItem(SubSelect subSelect) {
        Alias alias = subSelect.getAlias();
        if (alias != null) {
            // Same treatment as tables: a subquery alias is rebuilt with its AS flag off.
            return super.visitFromItem(subSelect.newBuilder().withAlias(alias.newBuilder().withUseAs(false).build()).build());
        } else {
            return super.visitFromItem(subSelect);
        }
    }

    @Override
    public SelectExpressionItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        // Both the alias and its name must be present; otherwise the item goes through unchanged.
        if (selectExpressionItem.getAlias() != null && selectExpressionItem.getAlias().getName() != null ) {
            // Length is measured on the unescaped name, so quote characters do not count toward
            // the limit.
            String alias = JsqlUtil.unescapeName(selectExpressionItem.getAlias().getName());
            // A 30-character alias is kept; from 31 characters on it is replaced.
            if (alias.length() > 30) {
                // Replace long aliases with a short generated one and remember the original
                String replacement = UUID.randomUUID().toString().replace("-", "").substring(0, 30);
                // A dash-free UUID has 32 hex characters, cut to 30 here; the original alias is
                // stored under that replacement key.
                replacementToAlias.put(replacement, alias);
                
                return super.visitSelectItem(selectExpressionItem.newBuilder().withAlias(Alias.alias(replacement)).build());
            }
        }
        
        return super.visitSelectItem(selectExpressionItem);
    }

    @Override
    protected boolean isUsingAsKeywordForFromItemAliases() {
        // Matches the per-alias AS flag cleared in the FROM item visitors.
        return false;
    }

    @Override
    protected boolean isUsingOffsetAndLimit() {
        return true;
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    public char getTableQuoteChar() {
        return '"';
    }

    /**
     * Returns the live map, not a copy, so it reflects every replacement made so far.
     */
    public Map<String, String> getReplacementToAlias() {
        return replacementToAlias;
    }
}
