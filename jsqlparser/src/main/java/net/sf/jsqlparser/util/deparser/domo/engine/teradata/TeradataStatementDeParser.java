/*
 * Deparses statements for Teradata on top of the SQL-92 statement deparser, paired with
 * TeradataExpressionDeParser. preProcessStatement first translates functions and time keys and
 * records their names, then visitSelect removes only the GROUP BY and ORDER BY aliases that
 * collide. Rows are limited in one of two ways: applyTop writes TOP when no offset is present, and
 * appendLimitAndOffset writes a QUALIFY ROW_NUMBER() range when one is. The configured default
 * limit, unless it is the string disabled, stands in for a missing LIMIT in both paths.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.teradata;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * Teradata specific statement deParser
 *
 */

public class TeradataStatementDeParser extends Sql92StatementDeParser {

    public TeradataStatementDeParser(Statement statement, DeParserConfig deParserConfig) {
        super(statement, new TeradataExpressionDeParser(deParserConfig), deParserConfig);
    }

    @Override
    public Statement preProcessStatement(final Statement statement) {
        // Scan for function names in one pass; track time key and other special functions
        final List<String> functionNames = expressionVisitor.getFunctions();
        // Names are recorded upper-cased as each node is met, with time keys stripped of their
        // parentheses. Children are translated through super.visit before the Teradata translator
        // converts their parent function.
        return statement.accept(new BaseMutableVisitor() {

            TeradataFunctionTranslator functionTranslator = new TeradataFunctionTranslator();

            @Override
            public Expression visitExpr(Function function) {
                functionNames.add(function.getName().toUpperCase());
                function = super.visit(function);
                return functionTranslator.convertFunction(function);
            }

            @Override
            public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
                functionNames.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
                return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
            }
        });
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {

        final PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);

        new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
                .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES)
                .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);

        return super.visitSelect(plainSelectBuilder.build());
    }

    @Override
    public char getTableQuoteChar() {
        return '"';
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    protected boolean isTopAppliedBeforeDistinct() {
        return true;
    }

    @Override
    public void applyTop(final PlainSelect plainSelect) {
        // TOP and QUALIFY never both apply: any offset, standalone or inside the LIMIT, skips TOP
        // so appendLimitAndOffset handles the range. Example: LIMIT 10 gives TOP 10, and no LIMIT
        // with a default limit of 500 gives TOP 500.
        if (plainSelect.getOffset() == null) {
            if (plainSelect.getLimit() != null) {
                if (plainSelect.getLimit().getOffset() == null) {
                    buffer.append("TOP ").append(plainSelect.getLimit().getRowCount()).append(" ");
                }
            } else if (!"disabled".equals(getDefaultLimit())) {
                buffer.append("TOP ").append(getDefaultLimit()).append(" ");
            }
        }
    }

    @Override
    protected void appendLimitAndOffset(PlainSelect plainSelect) {

        // Offset and limit are expressed as a QUALIFY ROW_NUMBER() OVER (...) range

        if (plainSelect.getOffset() != null ||
                (plainSelect.getLimit() != null &&
                        plainSelect.getLimit().getOffset() != null)) {

            Object offset;

            // A standalone OFFSET takes priority over an offset carried inside the LIMIT.
            if (plainSelect.getOffset() != null) {
                offset = plainSelect.getOffset().getOffset();
            } else {
                offset = plainSelect.getLimit().getOffset();
            }

            // Order by is required
            final List<OrderByElement> orderBy = Lists.newArrayList(plainSelect.getOrderByElements());

            // The list is a copy, so this placeholder never reaches the statement's own ORDER BY.
            // ROW_NUMBER() needs an ordering, so the constant 0 is used when the query has none.
            if (orderBy.isEmpty()) {
                orderBy.add(OrderByElement.orderBy(LongValue.longValue(0), true));
            }

            buffer.append(" QUALIFY ROW_NUMBER() OVER (ORDER BY ");
            Iterator iter1 = orderBy.iterator();

            while (iter1.hasNext()) {
                OrderByElement orderByElement = (OrderByElement) iter1.next();
                this.visit(orderByElement);
                if (iter1.hasNext()) {
                    buffer.append(", ");
                }
            }

            buffer.append(") > ").append(offset);

            // The upper bound is added only when a LIMIT or an enabled default limit exists;
            // otherwise only rows past the offset are kept. Example: ORDER BY a LIMIT 10 OFFSET 20
            // gives QUALIFY ROW_NUMBER() OVER (ORDER BY a) > 20 AND ROW_NUMBER() OVER (ORDER BY a)
            // <= (20 + 10), keeping rows 21 to 30.
            if (plainSelect.getLimit() != null || "disabled".equals(getDefaultLimit()) == false) {
                buffer.append(" AND ROW_NUMBER() OVER (ORDER BY ");
                Iterator iter11 = orderBy.iterator();

                while (iter11.hasNext()) {
                    OrderByElement orderByElement = (OrderByElement) iter11.next();
                    this.visit(orderByElement);
                    if (iter11.hasNext()) {
                        buffer.append(", ");
                    }
                }

                buffer.append(") <= (").append(offset).append(" + ");

                if (plainSelect.getLimit() != null) {
                    buffer.append(plainSelect.getLimit().getRowCount());
                } else {
                    buffer.append(getDefaultLimit());
                }

                buffer.append(")");
            }
        }
    }
}
