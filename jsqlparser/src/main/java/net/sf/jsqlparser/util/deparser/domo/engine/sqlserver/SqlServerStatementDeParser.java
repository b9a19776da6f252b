/*
 * Deparses statements for SQL Server on top of the SQL-92 statement deparser, paired with
 * SqlServerExpressionDeParser. Before rendering, preProcessStatement rewrites the tree: it
 * translates functions and time keys and records their names in the expression deparser's function
 * list. A row limit becomes TOP when there is no ORDER BY, and OFFSET/FETCH when there is one. A
 * bare COUNT over a single table is prefixed with an IF branch that reads the row count from SQL
 * Server's partition statistics. GROUP BY and ORDER BY aliases are removed before the base class
 * renders the select.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sqlserver;

import java.util.List;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * SqlServerStatementDeParser
 */
public class SqlServerStatementDeParser extends Sql92StatementDeParser {

    public SqlServerStatementDeParser(final Statement query, final DeParserConfig deParserConfig) {
        super(query, new SqlServerExpressionDeParser(deParserConfig), deParserConfig);
    }

    @Override
    public Statement preProcessStatement(final Statement statement) {
        // Scan for function names in one pass; track time key and other special functions
        final List<String> functionNames = expressionVisitor.getFunctions();
        // Names are recorded upper-cased as each function is met, parent before children, but
        // children are translated first via super.visit, so arguments are converted before their
        // enclosing function. Time keys are recorded without their parentheses, e.g. now() as NOW.
        return statement.accept(new BaseMutableVisitor() {
            SqlServerFunctionTranslator functionTranslator = new SqlServerFunctionTranslator();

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
    public char getQuoteChar() {
        return '"';
    }

    @Override
    public void applyTop(final PlainSelect plainSelect) {
        // With an ORDER BY the limit is left to appendLimitAndOffsetAsOffsetAndFetch, so only one
        // form is written; e.g. LIMIT 5 with no ORDER BY gives TOP 5.
        if (plainSelect.getOrderByElements().isEmpty() && plainSelect.getLimit() != null) {
            buffer.append("TOP ").append(plainSelect.getLimit().getRowCount().toString()).append(" ");
        }
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        final PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);

        if (isCountAllRowsQuery(plainSelect)) {
            // The FROM item is rendered alone to capture the table text, then the buffer is
            // cleared. The IF prefix uses that name twice and sums row_count for index_id below 2,
            // so each row is counted once. The normal SELECT rendered afterwards by the base class
            // becomes the ELSE branch for objects that are not user tables ('U').
            plainSelectBuilder.withFromItem(plainSelect.getFromItem().accept(this));
            final String table = buffer.toString();
            buffer.setLength(0);

            buffer.append("IF (SELECT type FROM sys.objects WHERE object_id=OBJECT_ID('")
                    .append(JsqlUtil.unescapeName(table)).append("')) = 'U'")
                    .append("   SELECT SUM(row_count) ")
                    .append("       FROM sys.dm_db_partition_stats ")
                    .append("       WHERE object_id = OBJECT_ID('").append(JsqlUtil.unescapeName(table)).append("') ")
                    .append("       AND (index_id < 2) ")
                    .append(" ELSE ");
        }

        // Aliases are stripped from both GROUP BY and ORDER BY before the base class renders the
        // rebuilt select.
        new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
                .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
                .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES);

        return super.visitSelect(plainSelectBuilder.build());
    }

    @Override
    protected void appendLimitAndOffsetAsOffsetAndFetch(PlainSelect plainSelect) {
        // OFFSET is only emitted when there is an ORDER BY clause
        if (!plainSelect.getOrderByElements().isEmpty() &&
                (plainSelect.getLimit() != null || plainSelect.getOffset() != null || plainSelect.getFetch() != null)) {
            // Without ORDER BY a limit is written as TOP by applyTop, and an offset or fetch alone
            // produces no clause here.
            super.appendLimitAndOffsetAsOffsetAndFetch(plainSelect);
        }
    }

    @Override
    protected String getMaxLimit() {
        return "989898989898"; // somewhere out in the cosmos...
    }


    @Override
    public SelectExpressionItem visitSelectItem(final SelectExpressionItem selectExpressionItem) {

        // Only an item whose text is exactly 1, inside a subquery and with no alias name, gets an
        // alias, so the derived column has a name. For example, 1 gets the alias "1" in the quote
        // character. All other items pass through unchanged.
        final SelectExpressionItem.Builder selectExpressionItemBuilder = SelectExpressionItem.builder(selectExpressionItem);

        // Handle unaliased 1 in sub-queries
        if (inSubSelect &&
                selectExpressionItem
                        .toString()
                        .equals("1") &&
                (selectExpressionItem.getAlias() == null ||
                        selectExpressionItem.getAlias().getName() == null)
        ) {
            // The '1' is not aliased; give it a quoted alias
            selectExpressionItemBuilder
                    .withAlias(Alias.alias(getQuoteChar() + "1" + getQuoteChar()));
        }

        return super.visitSelectItem(selectExpressionItemBuilder.build());
    }

    /**
     * Detects SELECT COUNT(*)/(1) FROM table...
     *
     * @param plainSelect plainSelect
     * @return TRUE if this is a count-all-rows query
     */
    private boolean isCountAllRowsQuery(PlainSelect plainSelect) {
        // Each check returns false as soon as the shape differs. For example, SELECT COUNT(*) FROM
        // t and SELECT COUNT(1) FROM t qualify, while SELECT COUNT(a) FROM t, COUNT(*) with a
        // WHERE, or a subquery in FROM do not.
        if (plainSelect.getSelectItems().size() != 1) {
            return false;
        }

        final SelectItem selectItem = plainSelect.getSelectItems().get(0);

        if (!(selectItem instanceof SelectExpressionItem)) {
            return false;
        }

        final SelectExpressionItem selectExpressionItem = (SelectExpressionItem) selectItem;

        final Expression selectExpressionItemExpression = selectExpressionItem.getExpression();
        if (!(selectExpressionItemExpression instanceof Function)) {
            return false;
        }

        final Function function = (Function) selectExpressionItemExpression;

        if (!function.getName().equalsIgnoreCase("COUNT")) {
            return false;
        }

        if (!function.isAllColumns()) {
            // Without the star flag, the call must have exactly one argument, either a number
            // literal (LongValue) or a star item. The null and empty checks run first so no size
            // or element is read from a missing list.
            if (function.getParameters() == null) {
                return false;
            }
            if (function.getParameters().getExpressions().isEmpty()) {
                return false;
            }
            if (function.getParameters().getExpressions().size() != 1) {
                return false;
            }
            if ((function.getParameters().getExpressions().get(0) instanceof LongValue) == false &&
                    (function.getParameters().getExpressions().get(0) instanceof AllColumns) == false
            ) {
                return false;
            }
        }

        // Only a table is accepted as the FROM item, since its rendered name is passed to
        // OBJECT_ID.
        if (!(plainSelect.getFromItem() instanceof Table)) {
            return false;
        }

        // Any clause that filters, joins, groups, orders, limits or redirects rows would change
        // the result, so the statistics shortcut is used only when every one of them is absent.
        if (!(plainSelect.getIntoTables().isEmpty() &&
                plainSelect.getJoins().isEmpty() &&
                plainSelect.getWhere() == null &&
                plainSelect.getGroupBy() == null &&
                plainSelect.getOrderByElements().isEmpty() &&
                plainSelect.getHaving() == null &&
                plainSelect.getLimit() == null &&
                plainSelect.getOffset() == null &&
                plainSelect.getFetch() == null &&
                plainSelect.getSkip() == null &&
                plainSelect.getFirst() == null &&
                plainSelect.getTop() == null)
        ) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean isUsingOffsetAndLimit() {
        return true;
    }
}
