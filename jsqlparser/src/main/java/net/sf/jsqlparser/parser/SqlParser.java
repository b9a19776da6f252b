/*
 * Turns one SQL text into a Select tree by recursive descent. The constructor tokenizes the text
 * once, and the instance field index is a cursor that every grammar method moves forward through
 * peek, next, accept and expect; either is the only place that moves it back. Methods run
 * top-down: statement, select bodies and set operations, then select items, FROM items and joins,
 * then expressions in one method per precedence level. Each node is made by its builder or factory
 * and passed to mark, which records the text span from the node's first token to the last token
 * read. Syntax errors are SqlParseExceptions built by error; an IllegalArgumentException that
 * escapes the parse is caught in parse and raised again with a position.
 */
package net.sf.jsqlparser.parser;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OrderByClause;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.PartitionByClause;
import net.sf.jsqlparser.expression.PrefixedExpression;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.TryCastExpression;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.ValueListExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.WindowElement;
import net.sf.jsqlparser.expression.WindowOffset;
import net.sf.jsqlparser.expression.WindowRange;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseLeftShift;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseRightShift;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.JsonOperator;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Distinct;
import net.sf.jsqlparser.statement.select.ExceptOp;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.IntersectOp;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.MinusOp;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.Top;
import net.sf.jsqlparser.statement.select.UnionOp;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.deparser.domo.SqlParseException;

/**
 * Recursive-descent parser of one SELECT statement. Nodes are made through their builders and
 * factories, so they are validated; each parsed node carries its SimpleNode span.
 */
public final class SqlParser {

    /** Time keys that stand without parentheses. */
    private static final Set<String> TIME_KEYS = ImmutableSet.of(
            "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "LOCALTIME", "LOCALTIMESTAMP", "SYSDATE");

    /**
     * Unit words accepted after an INTERVAL value, matched against the upper-case word() of the
     * next token; the compound MySQL forms such as DAY_HOUR are single words here.
     */
    private static final Set<String> INTERVAL_UNITS = ImmutableSet.of(
            "YEAR", "YEARS", "QUARTER", "QUARTERS", "MONTH", "MONTHS", "WEEK", "WEEKS", "DAY", "DAYS", "HOUR",
            "HOURS", "MINUTE", "MINUTES", "SECOND", "SECONDS", "MILLISECOND", "MILLISECONDS", "MICROSECOND",
            "MICROSECONDS", "SECOND_MICROSECOND", "MINUTE_MICROSECOND", "MINUTE_SECOND", "HOUR_MICROSECOND",
            "HOUR_SECOND", "HOUR_MINUTE", "DAY_MICROSECOND", "DAY_SECOND", "DAY_MINUTE", "DAY_HOUR", "YEAR_MONTH");

    /** Words that separate the arguments of SUBSTRING(x FROM 1 FOR 2), POSITION(a IN b), TRIM(...). */
    private static final Set<String> ARGUMENT_NAMES = ImmutableSet.of("FROM", "IN", "FOR", "PLACING");

    /** Words that continue a type name inside CAST(x AS ...). */
    private static final Set<String> TYPE_WORDS = ImmutableSet.of("BINARY", "BYTE", "CHAR", "CHARACTER", "DAY",
            "HOUR", "INT", "INTEGER", "LARGE", "LOCAL", "MINUTE", "MONTH", "OBJECT", "PRECISION", "RAW", "SECOND",
            "SIGNED", "TEXT", "TIME", "TIMEZONE", "TO", "UNSIGNED", "VARBINARY", "VARCHAR", "VARYING", "WITH",
            "WITHOUT", "YEAR", "ZEROFILL", "ZONE");

    /**
     * Leading words of TRIM(BOTH ' ' FROM s); functionCall takes one as the first argument name
     * only when the token after it can start an operand, so TRIM(leading) still reads leading as a
     * column.
     */
    private static final Set<String> TRIM_SPECS = ImmutableSet.of("BOTH", "LEADING", "TRAILING");

    /**
     * Kept only so that error messages can turn a token offset into a position in this text.
     */
    private final String sql;
    /**
     * Read-only after construction; parsing stops on the last token, which must be an EOF token
     * because next never moves past one and peek(ahead) clamps to the last entry.
     */
    private final List<Token> tokens;
    /**
     * Cursor into tokens: the next token to read. Every grammar method shares it, and mark uses
     * index - 1 as the last token consumed, so a step that reads a token without moving it would
     * give wrong spans.
     */
    private int index;

    /**
     * Private, so each parse call gets a fresh parser and no cursor state is shared between
     * statements.
     */
    private SqlParser(String sql) {
        this.sql = sql;
        this.tokens = Tokenizer.tokenize(sql);
    }

    /**
     * One statement with an optional trailing ';'. Only SELECT statements are read; a syntax
     * error or a value a node rejects raises SqlParseException naming the position.
     */
    public static Statement parse(String sql, JsqlParseContext context) {
        // Blank input is rejected here, before tokenizing, so the grammar methods never see a
        // token list that holds only EOF.
        if (sql == null || sql.trim().isEmpty()) {
            throw new SqlParseException("empty SQL statement");
        }
        SqlParser parser = new SqlParser(sql);
        try {
            // statement reads the whole input; any SqlParseException thrown inside already names
            // its position and passes through unchanged.
            return parser.statement();
        }
        catch (IllegalArgumentException e) {
            // For an IllegalArgumentException the position is that of the last token consumed:
            // with index 5 that is token 4, and with nothing consumed yet the first token is used,
            // since max(index - 1, 0) never goes below zero.
            Token last = parser.tokens.get(Math.max(parser.index - 1, 0));
            throw new SqlParseException(e.getMessage() + " at " + parser.position(last), e);
        }
    }

    /**
     * Accepts only input that starts with SELECT, WITH or an opening bracket, then one select, an
     * optional ';' and the end of input.
     */
    private Statement statement() {
        Token first = peek();
        if (!first.is("SELECT") && !first.is("WITH") && !first.is("(")) {
            // A leading word such as UPDATE gets its own message; any other first token, for
            // example a number, falls through to the generic "expected a SELECT statement".
            if (first.getKind() == Token.Kind.WORD) {
                throw new SqlParseException("unsupported statement " + first.word() + " at " + position(first)
                        + ": only SELECT statements are parsed");
            }
            throw error("a SELECT statement");
        }
        Select select = select();
        // The semicolon is optional and at most one is taken, so "SELECT 1; SELECT 2" fails on the
        // second SELECT with "expected end of statement".
        accept(";");
        if (peek().getKind() != Token.Kind.EOF) {
            throw error("end of statement");
        }
        return select;
    }

    // ---- SELECT ----

    private Select select() {
        // The start is taken before WITH is read, so the Select's span covers the WITH items as
        // well as the body.
        int start = peek().getStart();
        List<WithItem> withItems = withItems();
        SelectBody body = selectBody();
        return mark(Select.builder().withWithItemsList(withItems).withSelectBody(body).build(), start);
    }

    /**
     * Returns an empty list, never null, when no WITH follows, so select and subSelect can pass
     * the result to their builders unchecked.
     */
    private List<WithItem> withItems() {
        List<WithItem> items = new ArrayList<>();
        if (!accept("WITH")) {
            return items;
        }
        do {
            int start = peek().getStart();
            // Each item is name [(col, ...)] AS (body); the loop goes on while a comma follows the
            // closing bracket of the body.
            String name = identifier("a WITH item name");
            List<SelectItem> columns = new ArrayList<>();
            if (accept("(")) {
                do {
                    int columnStart = peek().getStart();
                    Column column = mark(Column.column(identifier("a column name")), columnStart);
                    // Each listed column is wrapped as a select item with no alias, and both the
                    // column and the item get the same one-token span.
                    columns.add(mark(SelectExpressionItem.selectItem(column, (Alias) null), columnStart));
                } while (accept(","));
                expect(")");
            }
            // The AS and both brackets are required; "WITH x (SELECT 1)" fails with "expected AS".
            expect("AS");
            expect("(");
            SelectBody body = selectBody();
            expect(")");
            items.add(mark(WithItem.builder().withName(name).withWithItemList(columns).withSelectBody(body).build(),
                    start));
        } while (accept(","));
        return items;
    }

    /**
     * Selects joined by set operations. ORDER BY, LIMIT, OFFSET and FETCH after the last select
     * belong to the whole list, or to the select itself when there is only one.
     */
    private SelectBody selectBody() {
        // Parses select terms joined by UNION, INTERSECT, EXCEPT or MINUS, then the row clauses
        // that follow the last term. A plain term stays an unbuilt PlainSelect.Builder so that
        // those row clauses can still be added to it. With one plain term, "SELECT a FROM t LIMIT
        // 1" yields a PlainSelect holding the LIMIT. With several terms, or a bracketed term that
        // already has its own row clauses, the result is a SetOperationList, even with zero
        // operations.
        int start = peek().getStart();
        // Holds a PlainSelect.Builder for a bare select or a built SelectBody for a bracketed one;
        // after the loop, operations always holds one entry fewer than terms.
        List<Object> terms = new ArrayList<>();
        List<SetOperation> operations = new ArrayList<>();
        terms.add(selectTerm());
        while (at("UNION") || at("INTERSECT") || at("EXCEPT") || at("MINUS")) {
            operations.add(setOperation());
            terms.add(selectTerm());
        }
        // Row clauses are read only once, after the last term; plainSelect never reads them, so
        // "SELECT a LIMIT 1 UNION SELECT b" stops at UNION with LIMIT already taken as the list's
        // clause only if it comes last.
        RowClauses rows = rowClauses();
        if (operations.isEmpty()) {
            Object term = terms.get(0);
            if (term instanceof PlainSelect.Builder) {
                return mark(rows.applyTo((PlainSelect.Builder) term).build(), start);
            }
            // A bracketed body with nothing after it is returned as built inside the brackets,
            // with no new span, so its span does not cover the brackets themselves.
            if (rows.isEmpty()) {
                return (SelectBody) term;
            }
            // "(SELECT a) ORDER BY a" rebuilds the inner PlainSelect with the ORDER BY added;
            // "(SELECT a LIMIT 2) LIMIT 1" keeps both limits by falling through to a one-select
            // SetOperationList.
            if (term instanceof PlainSelect && !hasRowClauses((PlainSelect) term)) {
                return mark(rows.applyTo(PlainSelect.builder((PlainSelect) term)).build(), start);
            }
        }
        // Builders left in terms are built here, with no row clauses of their own; all row clauses
        // go to the list.
        List<SelectBody> selects = new ArrayList<>();
        for (Object term : terms) {
            selects.add(term instanceof PlainSelect.Builder ? ((PlainSelect.Builder) term).build() : (SelectBody) term);
        }
        return mark(SetOperationList.builder().withSelects(selects).withOperations(operations)
                .withOrderByElements(rows.orderByElements).withLimit(rows.limit).withOffset(rows.offset)
                .withFetch(rows.fetch).build(), start);
    }

    /**
     * True when any of ORDER BY, LIMIT, OFFSET or FETCH is set, so selectBody never overwrites a
     * bracketed select's own row clauses.
     */
    private static boolean hasRowClauses(PlainSelect select) {
        return !select.getOrderByElements().isEmpty() || select.getLimit() != null || select.getOffset() != null
                || select.getFetch() != null;
    }

    /** A PlainSelect.Builder without row clauses, or a bracketed SelectBody. */
    private Object selectTerm() {
        // A bracket here always holds a whole select body; its span ends at the last token inside,
        // because selectBody marks before the closing bracket is read.
        if (accept("(")) {
            SelectBody body = selectBody();
            expect(")");
            return body;
        }
        return plainSelect();
    }

    /**
     * Only called when the current token is one of the four operator words, so the default branch
     * stands for MINUS.
     */
    private SetOperation setOperation() {
        Token token = next();
        switch (token.word()) {
            case "UNION":
                // ALL and DISTINCT exclude each other: after UNION ALL a following DISTINCT is not
                // read, and the next selectTerm then fails on it.
                boolean all = accept("ALL");
                boolean distinct = !all && accept("DISTINCT");
                return UnionOp.builder().withAll(all).withDistinct(distinct).build();
            case "INTERSECT":
                return IntersectOp.builder().build();
            case "EXCEPT":
                return ExceptOp.builder().build();
            default:
                return MinusOp.builder().build();
        }
    }

    /**
     * Reads SELECT [TOP] [DISTINCT | ALL] [TOP] items [FROM item joins] [WHERE] [GROUP BY]
     * [HAVING] in that fixed order and returns the builder unbuilt, so selectBody can still add
     * row clauses.
     */
    private PlainSelect.Builder plainSelect() {
        expect("SELECT");
        PlainSelect.Builder builder = PlainSelect.builder();
        // TOP may stand before or after DISTINCT but is read at most once: the second call is made
        // only when the first found none.
        boolean top = top(builder);
        if (at("DISTINCT")) {
            builder.withDistinct(distinct());
        }
        else if (at("ALL")) {
            // ALL is the default quantifier and leaves no trace in the tree.
            next();
        }
        if (!top) {
            top(builder);
        }
        List<SelectItem> items = new ArrayList<>();
        do {
            items.add(selectItem());
        } while (accept(","));
        builder.withSelectItems(items);
        if (accept("FROM")) {
            builder.withFromItem(fromItem());
            builder.withJoins(joins());
        }
        if (accept("WHERE")) {
            builder.withWhere(expression());
        }
        // GROUP counts only with BY after it; otherwise the word is left for the caller, which
        // then fails on it.
        if (at("GROUP") && at(1, "BY")) {
            builder.withGroupBy(groupBy());
        }
        if (accept("HAVING")) {
            builder.withHaving(expression());
        }
        return builder;
    }

    /**
     * TOP is taken only when an integer, "(" or "?" follows, so "SELECT top FROM t" still reads
     * top as a column; unary then reads forms such as TOP 10, TOP (5) or TOP ?.
     */
    private boolean top(PlainSelect.Builder builder) {
        if (!at("TOP") || !(peek(1).getKind() == Token.Kind.INTEGER || at(1, "(") || at(1, "?"))) {
            return false;
        }
        int start = next().getStart();
        builder.withTop(mark(Top.builder().withExpression(unary()).build(), start));
        return true;
    }

    /**
     * DISTINCT ON (a, b) fills the list; a plain DISTINCT gives an empty one, not null.
     */
    private Distinct distinct() {
        int start = expect("DISTINCT").getStart();
        List<SelectItem> on = new ArrayList<>();
        if (accept("ON")) {
            expect("(");
            do {
                on.add(selectItem());
            } while (accept(","));
            expect(")");
        }
        return mark(Distinct.builder().withOnSelectItems(on).build(), start);
    }

    /**
     * Tries, in order, a bare "*", a qualified "t.*" or "s.t.*", and finally an expression with an
     * optional alias; each item's span starts at its first token.
     */
    private SelectItem selectItem() {
        int start = peek().getStart();
        if (accept("*")) {
            return mark(AllColumns.builder().build(), start);
        }
        if (atTableStar()) {
            // table splits the dotted parts before ".*" into schema and table names, with the same
            // limit of four parts as a FROM item.
            Table table = table(nameParts(), start);
            expect(".");
            expect("*");
            return mark(AllTableColumns.builder().withTable(table).build(), start);
        }
        Expression expression = expression();
        Alias alias = alias();
        return mark(SelectExpressionItem.selectItem(expression, alias), start);
    }

    /** name(.name)*.* ahead */
    private boolean atTableStar() {
        if (!peek().isIdentifier()) {
            return false;
        }
        int k = 1;
        while (peek(k).is(".")) {
            Token after = peek(k + 1);
            if (after.is("*")) {
                return true;
            }
            if (!isNamePart(after)) {
                return false;
            }
            k += 2;
        }
        return false;
    }

    /**
     * Reads [AS] name and returns null, having consumed nothing, when neither is there. The span
     * starts before AS so it covers the keyword.
     */
    private Alias alias() {
        int start = peek().getStart();
        boolean as = accept("AS");
        Token token = peek();
        // && binds tighter than ||: an identifier is always taken, and a single-quoted string only
        // after AS, with its quotes kept in the alias text.
        if (token.isIdentifier() || as && token.getKind() == Token.Kind.STRING && token.getText().startsWith("'")) {
            next();
            return mark(Alias.alias(token.getText(), as), start);
        }
        // AS followed by something that cannot be an alias is an error rather than an absent
        // alias.
        if (as) {
            throw error("an alias");
        }
        return null;
    }

    /**
     * Reads the four clauses only in the order ORDER BY, LIMIT, OFFSET, FETCH; "OFFSET 1 LIMIT 2"
     * reads the OFFSET and leaves LIMIT, which then fails as "expected end of statement" at the
     * top level.
     */
    private RowClauses rowClauses() {
        RowClauses rows = new RowClauses();
        if (at("ORDER") && at(1, "BY")) {
            next();
            next();
            rows.orderByElements = orderByElements();
        }
        if (at("LIMIT")) {
            rows.limit = limit();
        }
        if (at("OFFSET")) {
            rows.offset = offset();
        }
        if (at("FETCH")) {
            rows.fetch = fetch();
        }
        return rows;
    }

    /** LIMIT n, LIMIT m, n or LIMIT ALL; a following OFFSET is read as an Offset of its own. */
    private Limit limit() {
        int start = expect("LIMIT").getStart();
        Expression first = accept("ALL") ? null : simple();
        Limit.Builder builder = Limit.builder();
        // The comma form is read only after a real value, so after LIMIT ALL a comma is left for
        // the caller.
        if (first != null && accept(",")) {
            builder.withOffset(first).withRowCount(simple());
        }
        else {
            builder.withRowCount(first);
        }
        return mark(builder.build(), start);
    }

    /**
     * An integer literal is stored as a long; anything else, such as "?" or ":n", is parsed by
     * simple and stored in the parameter slot.
     */
    private Offset offset() {
        int start = expect("OFFSET").getStart();
        Offset.Builder builder = Offset.builder();
        if (peek().getKind() == Token.Kind.INTEGER) {
            builder.withOffset(longValue(next()));
        }
        else {
            builder.withOffsetJdbcParameter(simple());
        }
        // The ROW or ROWS word is kept as written: "OFFSET 20 ROWS" gives offset 20 with the text
        // "ROWS".
        if (at("ROWS") || at("ROW")) {
            builder.withOffsetParam(next().getText());
        }
        return mark(builder.build(), start);
    }

    /**
     * Reads FETCH FIRST|NEXT (? | integer) ROW|ROWS ONLY; fetchParamFirst is false for NEXT, and
     * every part except the count word is required.
     */
    private Fetch fetch() {
        int start = expect("FETCH").getStart();
        boolean first = accept("FIRST");
        if (!first) {
            expect("NEXT");
        }
        Fetch.Builder builder = Fetch.builder().withFetchParamFirst(first);
        if (at("?")) {
            builder.withFetchJdbcParameter(jdbcParameter());
        }
        else if (peek().getKind() == Token.Kind.INTEGER) {
            builder.withRowCount(longValue(next()));
        }
        else {
            throw error("a row count");
        }
        if (!at("ROWS") && !at("ROW")) {
            throw error("ROWS");
        }
        builder.withFetchParam(next().getText());
        expect("ONLY");
        return mark(builder.build(), start);
    }

    /**
     * An integer token beyond the long range, such as 9223372036854775808, becomes a
     * SqlParseException with its position instead of an escaping NumberFormatException.
     */
    private long longValue(Token token) {
        try {
            return Long.parseLong(token.getText());
        }
        catch (NumberFormatException e) {
            throw new SqlParseException("number out of range at " + position(token), e);
        }
    }

    /**
     * Reads GROUP BY e, ... and then an optional GROUPING SETS ((...), ...); when GROUPING comes
     * first there are no plain expressions and the list stays empty.
     */
    private GroupByElement groupBy() {
        int start = expect("GROUP").getStart();
        expect("BY");
        List<Expression> expressions = new ArrayList<>();
        if (!at("GROUPING")) {
            expressions.add(expression());
            while (accept(",")) {
                expressions.add(expression());
            }
        }
        List<ExpressionList> groupingSets = new ArrayList<>();
        if (at("GROUPING") && at(1, "SETS")) {
            next();
            next();
            expect("(");
            do {
                int setStart = expect("(").getStart();
                // An empty set is allowed: "GROUPING SETS ((a, b), ())" gives two lists of sizes 2
                // and 0; a non-empty set must end at ")".
                List<Expression> set = at(")") ? new ArrayList<>() : expressions(")");
                expect(")");
                groupingSets.add(mark(ExpressionList.list(set), setStart));
            } while (accept(","));
            expect(")");
        }
        return mark(GroupByElement.builder().withGroupByExpressions(expressions).withGroupingSets(groupingSets)
                .build(), start);
    }

    /**
     * Each element is expr [ASC | DESC] [NULLS FIRST | LAST]; ascDescPresent marks an explicit
     * direction, and only DESC changes asc.
     */
    private List<OrderByElement> orderByElements() {
        List<OrderByElement> elements = new ArrayList<>();
        do {
            int start = peek().getStart();
            OrderByElement.Builder builder = OrderByElement.builder().withExpression(expression());
            if (accept("ASC")) {
                builder.withAscDescPresent(true);
            }
            else if (accept("DESC")) {
                builder.withAsc(false).withAscDescPresent(true);
            }
            if (accept("NULLS")) {
                // FIRST is consumed when present; otherwise expectThen consumes LAST or throws
                // "expected LAST", so a bare NULLS is an error.
                builder.withNullOrdering(accept("FIRST") ? OrderByElement.NullOrdering.NULLS_FIRST
                        : expectThen("LAST", OrderByElement.NullOrdering.NULLS_LAST));
            }
            elements.add(mark(builder.build(), start));
        } while (accept(","));
        return elements;
    }

    // ---- FROM ----

    private FromItem fromItem() {
        // Chooses the form from lookahead alone: "(SELECT" or "(WITH" is a sub-select, "(" before
        // anything other than "(" is a bracketed FROM item, and "((" can be either, so it is tried
        // both ways.
        int start = peek().getStart();
        if (at("(")) {
            if (at(1, "SELECT") || at(1, "WITH")) {
                return subSelect(true);
            }
            if (!at(1, "(")) {
                return mark(bracketedFromItem(), start);
            }
            // "((a JOIN b) JOIN c)" succeeds as a bracketed item, while "((SELECT 1) UNION (SELECT
            // 2))" fails that way at UNION and is read again as a sub-select.
            return either(() -> mark(bracketedFromItem(), start), () -> subSelect(true));
        }
        // LATERAL counts only before "("; otherwise it is read as a table name. The alias is read
        // here so that it belongs to the LateralSubSelect, not to the inner SubSelect.
        if (at("LATERAL") && at(1, "(")) {
            next();
            SubSelect subSelect = subSelect(false);
            return mark(LateralSubSelect.builder().withSubSelect(subSelect).withAlias(alias()).build(), start);
        }
        List<String> parts = nameParts();
        if (at("(")) {
            // A name followed by "(" is a table function; functionCall can also return an
            // analytic, GROUP_CONCAT or FIXED form, and those are rejected.
            Expression function = functionCall(String.join(".", parts), start);
            if (!(function instanceof Function)) {
                throw new SqlParseException("expected a table function at " + position(start));
            }
            return mark(TableFunction.builder().withFunction((Function) function).withAlias(alias()).build(), start);
        }
        Table table = table(parts, start);
        Alias alias = alias();
        // A table without an alias is returned as table made it; with one, it is copied through
        // its builder and marked again so the span covers the alias.
        return alias == null ? table : mark(Table.builder(table).withAlias(alias).build(), start);
    }

    /** (from-item joins) [alias] */
    private FromItem bracketedFromItem() {
        // The item inside the brackets is parsed with fromItem and may itself be bracketed. "(a)"
        // gives a ParenthesisFromItem and "(a JOIN b ON x)" a SubJoin; the alias, if any, follows
        // the closing bracket.
        expect("(");
        FromItem left = fromItem();
        List<Join> joins = joins();
        expect(")");
        Alias alias = alias();
        if (joins.isEmpty()) {
            return ParenthesisFromItem.builder().withFromItem(left).withAlias(alias).build();
        }
        return SubJoin.builder().withLeft(left).withJoinList(joins).withAlias(alias).build();
    }

    /**
     * withAlias is false where the caller reads the alias itself or where none may follow, such as
     * in expressions; the span runs from "(" to ")" or to the alias.
     */
    private SubSelect subSelect(boolean withAlias) {
        int start = expect("(").getStart();
        List<WithItem> withItems = withItems();
        SelectBody body = selectBody();
        expect(")");
        SubSelect.Builder builder = SubSelect.builder().withWithItemsList(withItems).withSelectBody(body);
        if (withAlias) {
            builder.withAlias(alias());
        }
        return mark(builder.build(), start);
    }

    /**
     * Reads joins until a token that starts none; each round is either a comma join or [NATURAL]
     * [LEFT|RIGHT|FULL|CROSS] [OUTER|INNER] JOIN item [ON e | USING (cols)].
     */
    private List<Join> joins() {
        List<Join> joins = new ArrayList<>();
        while (true) {
            int start = peek().getStart();
            Join.Builder builder = Join.builder();
            if (accept(",")) {
                // A comma join is stored as a simple join with no condition.
                joins.add(mark(builder.withSimple(true).withRightItem(fromItem()).build(), start));
                continue;
            }
            // Saved to tell whether any join word was read in this round.
            int before = index;
            builder.withNatural(accept("NATURAL"));
            if (accept("LEFT")) {
                builder.withLeft(true);
            }
            else if (accept("RIGHT")) {
                builder.withRight(true);
            }
            else if (accept("FULL")) {
                builder.withFull(true);
            }
            else if (accept("CROSS")) {
                builder.withCross(true);
            }
            if (accept("OUTER")) {
                builder.withOuter(true);
            }
            else if (accept("INNER")) {
                builder.withInner(true);
            }
            if (!at("JOIN")) {
                // Join words not followed by JOIN, as in "FROM a LEFT b", are an error; when
                // nothing was read, the list ends and the current token is left for the caller.
                if (index != before) {
                    throw error("JOIN");
                }
                return joins;
            }
            next();
            builder.withRightItem(fromItem());
            // Neither ON nor USING is required, so "a CROSS JOIN b" gives a join with no
            // condition.
            if (accept("ON")) {
                builder.withOnExpression(expression());
            }
            else if (accept("USING")) {
                expect("(");
                List<Column> columns = new ArrayList<>();
                do {
                    int columnStart = peek().getStart();
                    columns.add(mark(Column.column(identifier("a column name")), columnStart));
                } while (accept(","));
                expect(")");
                builder.withUsingColumns(columns);
            }
            joins.add(mark(builder.build(), start));
        }
    }

    /** server.database.schema.table, with "database..table" for a missing schema. */
    private Table table(List<String> parts, int start) {
        int n = parts.size();
        if (n > 4) {
            throw new SqlParseException("too many name parts at " + position(start));
        }
        Database database = null;
        if (n > 2) {
            Server server = n > 3 ? Server.builder().withServerName(parts.get(0)).build() : null;
            database = Database.builder().withServer(server).withDatabaseName(parts.get(n - 3)).build();
        }
        return mark(Table.builder().with(database, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build(), start);
    }

    /**
     * The first part must be an identifier; later parts may be any word or quoted name. A "." is
     * taken only when a name, or a second "." and then a name, follows, so "t.*" leaves ".*" for
     * the caller. For "d..t" the first pass reads one "." and adds null, and the next pass reads
     * the second "." and adds t, giving [d, null, t].
     */
    private List<String> nameParts() {
        List<String> parts = new ArrayList<>();
        parts.add(identifier("a name"));
        while (at(".") && (isNamePart(peek(1)) || at(1, ".") && isNamePart(peek(2)))) {
            next();
            if (at(".")) {
                parts.add(null);
                continue;
            }
            parts.add(next().getText());
        }
        return parts;
    }

    /**
     * Any WORD counts, reserved or not, as well as a QUOTED name; this is looser than
     * isIdentifier, which is used only for first parts.
     */
    private static boolean isNamePart(Token token) {
        return token.getKind() == Token.Kind.WORD || token.getKind() == Token.Kind.QUOTED;
    }

    // ---- expressions, loosest binding first ----

    private Expression expression() {
        // Entry point of the precedence chain, loosest first: OR, AND, NOT, comparisons and
        // IS/IN/BETWEEN/LIKE/REGEXP, ||, |, &, shifts, + and -, *, / and %, ^, unary signs,
        // postfix forms, and then primaries. Since ^ binds tighter than *, "a * b ^ c" is a * (b ^
        // c).
        return or();
    }

    /**
     * Reads at least one comma-separated expression and checks, without consuming it, that the end
     * token follows, so "(a, b c)" fails at c with "expected \")\"" and the caller still has to
     * expect the end token.
     */
    private List<Expression> expressions(String end) {
        List<Expression> list = new ArrayList<>();
        do {
            list.add(expression());
        } while (accept(","));
        if (!at(end)) {
            throw error("\"" + end + "\"");
        }
        return list;
    }

    /**
     * Left-associative: "a OR b OR c" builds (a OR b) OR c, and every node in the chain starts at
     * a, so each span grows to the right.
     */
    private Expression or() {
        int start = peek().getStart();
        Expression left = and();
        while (accept("OR")) {
            left = binary(OrExpression.builder(), left, and(), start);
        }
        return left;
    }

    private Expression and() {
        int start = peek().getStart();
        Expression left = not();
        // "&&" is read as a synonym of AND and builds the same node.
        while (accept("AND") || accept("&&")) {
            left = binary(AndExpression.builder(), left, not(), start);
        }
        return left;
    }

    /**
     * NOT binds looser than comparisons, so "NOT a = b" is NOT (a = b); "NOT NOT a" nests two
     * NotExpressions.
     */
    private Expression not() {
        int start = peek().getStart();
        // NOT EXISTS becomes one ExistsExpression with its not flag set, not a NotExpression
        // around it.
        if (at("NOT") && at(1, "EXISTS")) {
            next();
            return exists(true, start);
        }
        if (accept("NOT") || accept("!")) {
            return mark(NotExpression.not(not()), start);
        }
        return condition();
    }

    /**
     * Operands are read with simple, so a condition stops at AND or OR, and comparisons chain to
     * the left: "a = b = c" is (a = b) = c. A NOT is looked past by one token to find IN, BETWEEN,
     * LIKE, ILIKE, REGEXP or RLIKE; when none follows, the loop returns with NOT unread.
     */
    private Expression condition() {
        int start = peek().getStart();
        Expression left = simple();
        while (true) {
            Token token = peek();
            BinaryExpression.Builder<?> comparison = comparison(token);
            if (comparison != null) {
                next();
                left = binary(comparison, left, comparisonRight(), start);
                continue;
            }
            if (token.is("IS")) {
                next();
                boolean not = accept("NOT");
                expect("NULL");
                left = mark(IsNullExpression.builder().withLeftExpression(left).withNot(not).build(), start);
                continue;
            }
            boolean not = token.is("NOT");
            Token keyword = peek(not ? 1 : 0);
            // IN counts only before "(": with "a NOT IN (1, 2)", skip consumes NOT and IN, and
            // inItems starts at the bracket.
            if (keyword.is("IN") && peek(not ? 2 : 1).is("(")) {
                skip(not ? 2 : 1);
                left = mark(InExpression.builder().withLeftExpression(left).withNot(not)
                        .withRightItemsList(inItems()).build(), start);
            }
            else if (keyword.is("BETWEEN")) {
                skip(not ? 2 : 1);
                // The bounds are read with simple, so the AND here belongs to BETWEEN: "a BETWEEN
                // 1 AND 2 AND b" is Between(a, 1, 2) AND b.
                Expression from = simple();
                expect("AND");
                left = mark(Between.builder().withLeftExpression(left).withNot(not).withBetweenExpressionStart(from)
                        .withBetweenExpressionEnd(simple()).build(), start);
            }
            else if (keyword.is("LIKE") || keyword.is("ILIKE")) {
                skip(not ? 2 : 1);
                // The optional BINARY comes before the pattern. An ESCAPE string has its quotes
                // removed, and a doubled quote in it becomes one: ESCAPE '!' gives "!".
                boolean binary = accept("BINARY");
                Expression pattern = simple();
                String escape = null;
                if (accept("ESCAPE")) {
                    if (peek().getKind() != Token.Kind.STRING) {
                        throw error("an escape string");
                    }
                    escape = stringContent(next()).replace("''", "'");
                }
                left = mark(LikeExpression.builder().withLeftExpression(left).withRightExpression(pattern)
                        .withNot(not).withCaseInsensitive(keyword.is("ILIKE")).withBinary(binary).withEscape(escape)
                        .build(), start);
            }
            else if (keyword.is("REGEXP") || keyword.is("RLIKE")) {
                skip(not ? 2 : 1);
                // One node class serves both words; useRLike records which word was written.
                left = binary(RegExpMySQLOperator.builder().withNot(not).withUseRLike(keyword.is("RLIKE")), left,
                        simple(), start);
            }
            else {
                return left;
            }
        }
    }

    /**
     * Returns a new builder for an infix comparison operator, or null for any other token, which
     * ends the loop in condition. "<=>" is EqualsTo with nullSafe set, and the regex and JSON
     * operators keep their text.
     */
    private BinaryExpression.Builder<?> comparison(Token token) {
        if (token.getKind() != Token.Kind.OPERATOR) {
            return null;
        }
        switch (token.getText()) {
            case "=":
                return EqualsTo.builder();
            case "<=>":
                return EqualsTo.builder().withNullSafe(true);
            case "<>":
            case "!=":
                return NotEqualsTo.builder();
            case ">":
                return GreaterThan.builder();
            case ">=":
                return GreaterThanEquals.builder();
            case "<":
                return MinorThan.builder();
            case "<=":
                return MinorThanEquals.builder();
            case "@@":
                return Matches.builder();
            case "~":
            case "~*":
            case "!~":
            case "!~*":
                return RegExpMatchOperator.builder().withOperator(token.getText());
            case "@>":
            case "<@":
                return JsonOperator.builder().withOperator(token.getText());
            default:
                return null;
        }
    }

    /**
     * ANY, SOME or ALL count only before a bracketed SELECT or WITH; SOME gives the same node as
     * ANY. Otherwise, as in "a = ANY(arr)", the word is parsed by simple as an ordinary function
     * call.
     */
    private Expression comparisonRight() {
        int start = peek().getStart();
        if ((at("ANY") || at("SOME") || at("ALL")) && at(1, "(") && (at(2, "SELECT") || at(2, "WITH"))) {
            boolean all = next().is("ALL");
            SubSelect subSelect = subSelect(false);
            return mark(all ? AllComparisonExpression.builder().withSubSelect(subSelect).build()
                    : AnyComparisonExpression.builder().withSubSelect(subSelect).build(), start);
        }
        return simple();
    }

    /**
     * Called with "(" as the current token, so at(1) looks at the token after the bracket; "IN
     * (SELECT ...)" gives a sub-select with no alias, and "IN ()" an empty ExpressionList.
     */
    private ItemsList inItems() {
        if (at(1, "SELECT") || at(1, "WITH")) {
            return subSelect(false);
        }
        int start = expect("(").getStart();
        List<Expression> items = at(")") ? new ArrayList<>() : expressions(")");
        expect(")");
        return mark(ExpressionList.list(items), start);
    }

    /** An operand of a condition: everything that binds tighter than comparisons. */
    private Expression simple() {
        // Loosest of the operand operators: "a || b + c" is a || (b + c).
        int start = peek().getStart();
        Expression left = bitwiseOr();
        while (accept("||")) {
            left = binary(Concat.builder(), left, bitwiseOr(), start);
        }
        return left;
    }

    private Expression bitwiseOr() {
        int start = peek().getStart();
        Expression left = bitwiseAnd();
        while (accept("|")) {
            left = binary(BitwiseOr.builder(), left, bitwiseAnd(), start);
        }
        return left;
    }

    private Expression bitwiseAnd() {
        int start = peek().getStart();
        Expression left = shift();
        while (accept("&")) {
            left = binary(BitwiseAnd.builder(), left, shift(), start);
        }
        return left;
    }

    /**
     * Shifts bind looser than + and -, so "1 << 2 + 3" is 1 << (2 + 3).
     */
    private Expression shift() {
        int start = peek().getStart();
        Expression left = additive();
        while (at("<<") || at(">>")) {
            BinaryExpression.Builder<?> builder = next().is("<<") ? BitwiseLeftShift.builder() : BitwiseRightShift.builder();
            left = binary(builder, left, additive(), start);
        }
        return left;
    }

    private Expression additive() {
        int start = peek().getStart();
        Expression left = multiplicative();
        while (at("+") || at("-")) {
            BinaryExpression.Builder<?> builder = next().is("+") ? Addition.builder() : Subtraction.builder();
            left = binary(builder, left, multiplicative(), start);
        }
        return left;
    }

    private Expression multiplicative() {
        int start = peek().getStart();
        Expression left = bitwiseXor();
        // MOD is a word operator here; % and MOD both fall to the final Modulo branch.
        while (at("*") || at("/") || at("%") || at("MOD")) {
            Token op = next();
            BinaryExpression.Builder<?> builder = op.is("*") ? Multiplication.builder()
                    : op.is("/") ? Division.builder() : Modulo.builder();
            left = binary(builder, left, bitwiseXor(), start);
        }
        return left;
    }

    private Expression bitwiseXor() {
        int start = peek().getStart();
        Expression left = unary();
        while (accept("^")) {
            left = binary(BitwiseXor.builder(), left, unary(), start);
        }
        return left;
    }

    /**
     * Signs nest and are never folded into literals: "-1" is a SignedExpression around LongValue
     * 1, and "- -1" nests two of them. The sign is the first character of the token.
     */
    private Expression unary() {
        int start = peek().getStart();
        if (at("-") || at("+") || at("~")) {
            char sign = next().getText().charAt(0);
            return mark(SignedExpression.builder().withSign(sign).withExpression(unary()).build(), start);
        }
        // BINARY is a prefix only when the next token can start an operand; otherwise it goes on
        // to primary, so a column named binary still parses.
        if (at("BINARY") && startsOperand(peek(1))) {
            next();
            return mark(PrefixedExpression.builder().withPrefix("BINARY").withExpression(unary()).build(), start);
        }
        return postfix(primary(), start);
    }

    /**
     * Lookahead test for whether a token can begin an operand: a word that is not reserved (except
     * CASE and NULL), one of the operators ? : @ {, or any non-word, non-operator token other than
     * EOF.
     */
    private static boolean startsOperand(Token token) {
        switch (token.getKind()) {
            case WORD:
                return !Tokenizer.isReserved(token.getText()) || token.is("CASE") || token.is("NULL");
            case OPERATOR:
                return token.is("?") || token.is(":") || token.is("@") || token.is("{");
            case EOF:
                return false;
            default:
                return true;
        }
    }

    /** x::type, x COLLATE c, x AT TIME ZONE 'z' and column->'key' after an operand. */
    private Expression postfix(Expression expression, int start) {
        while (true) {
            if (accept("::")) {
                expression = CastExpression.builder().withLeftExpression(expression).withType(dataType(false))
                        .withUseCastKeyword(false).build();
            }
            else if (accept("COLLATE")) {
                // The collation may be a name or a string and is kept as written, quotes included.
                if (!isNamePart(peek()) && peek().getKind() != Token.Kind.STRING) {
                    throw error("a collation");
                }
                expression = CollateExpression.builder().withLeftExpression(expression).withCollate(next().getText())
                        .build();
            }
            else if (at("AT") && at(1, "TIME") && at(2, "ZONE")) {
                skip(3);
                // AT TIME ZONE needs a string literal; stringValue consumes and marks it.
                if (peek().getKind() != Token.Kind.STRING) {
                    throw error("a time zone string");
                }
                expression = AtTimeZoneExpression.builder().withParameter(expression).withTimeZone(stringValue())
                        .build();
            }
            else if (expression instanceof Column && (at("->") || at("->>") || at("#>") || at("#>>"))) {
                List<String> operators = new ArrayList<>();
                List<String> idents = new ArrayList<>();
                while (at("->") || at("->>") || at("#>") || at("#>>")) {
                    operators.add(next().getText());
                    Token ident = next();
                    // next has already consumed the key token, so the error names that token, not
                    // the one now current.
                    if (ident.getKind() != Token.Kind.STRING && ident.getKind() != Token.Kind.INTEGER) {
                        throw error(ident, "a JSON key");
                    }
                    idents.add(ident.getText());
                }
                expression = JsonExpression.builder().withColumn((Column) expression).withIdents(idents)
                        .withOperators(operators).build();
            }
            else {
                return expression;
            }
            // Marking after each step keeps each wrapper's span ending at its own last token.
            mark(expression, start);
        }
    }

    /**
     * Dispatches on the kind of the current token. Quoted names go straight to nameExpression, so
     * they never match keywords or special functions.
     */
    private Expression primary() {
        Token token = peek();
        int start = token.getStart();
        switch (token.getKind()) {
            case INTEGER:
                next();
                // An integer that does not fit a long keeps its text as a DoubleValue: a 20-digit
                // literal such as 99999999999999999999 gives a DoubleValue, not an error.
                return mark(fitsLong(token.getText()) ? LongValue.builder().withStringValue(token.getText()).build()
                        : DoubleValue.builder().withStringValue(token.getText()).build(), start);
            case DECIMAL:
                next();
                return mark(DoubleValue.builder().withStringValue(token.getText()).build(), start);
            case HEX:
                next();
                return mark(HexValue.builder().withValue(token.getText()).build(), start);
            case STRING:
                return stringValue();
            case QUOTED:
                return nameExpression(start);
            case OPERATOR:
                return operatorPrimary(token, start);
            case WORD:
                return wordPrimary(token, start);
            default:
                throw error("an expression");
        }
    }

    /**
     * Tested by trying the parse; a sign is never part of the text, since signs are read by unary.
     */
    private static boolean fitsLong(String digits) {
        try {
            Long.parseLong(digits);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Operator tokens that can begin an operand: a bracket, a "?" parameter, a ":" bind, an "@" or
     * "@@" variable, or a "{" escape. In operand position "@@" is a variable prefix; after an
     * operand, comparison reads it as the Matches operator.
     */
    private Expression operatorPrimary(Token token, int start) {
        switch (token.getText()) {
            case "(":
                return bracketed(start);
            case "?":
                return jdbcParameter();
            case ":": {
                next();
                Token name = next();
                // The name must touch the colon: ":x" is a bind, while ": x", with a gap between
                // the token offsets, is rejected.
                if (name.getStart() != token.getEnd()) {
                    throw error(name, "a parameter name");
                }
                // ":1" gives a NumericBind with id 1; ":name" gives a named parameter.
                if (name.getKind() == Token.Kind.INTEGER) {
                    return mark(NumericBind.builder().withBindId((int) longValue(name)).build(), start);
                }
                if (!isNamePart(name)) {
                    throw error(name, "a parameter name");
                }
                return mark(JdbcNamedParameter.jdbcNamedParam(name.getText()), start);
            }
            case "@":
            case "@@": {
                next();
                Token name = next();
                // The variable name must touch the "@" or "@@", in the same way as a ":" bind;
                // doubleAdd records the "@@" form.
                if (name.getStart() != token.getEnd() || !isNamePart(name)) {
                    throw error(name, "a variable name");
                }
                return mark(UserVariable.builder().withName(name.getText()).withDoubleAdd(token.is("@@")).build(), start);
            }
            case "{":
                return jdbcEscape(start);
            default:
                throw error("an expression");
        }
    }

    /**
     * call is true when "(" follows the word. CAST, TRY_CAST, EXTRACT and ROW take their special
     * form only as calls and are otherwise names, so a column named row still parses.
     */
    private Expression wordPrimary(Token token, int start) {
        String word = token.word();
        boolean call = at(1, "(");
        switch (word) {
            case "NULL":
                next();
                return mark(NullValue.nullValue(), start);
            case "CASE":
                return caseExpression(start);
            case "EXISTS":
                return exists(false, start);
            case "INTERVAL":
                return interval(start);
            case "CAST":
            case "TRY_CAST":
                return call ? cast(start) : nameExpression(start);
            case "EXTRACT":
                return call ? extract(start) : nameExpression(start);
            case "ROW":
                return call ? rowConstructor(start) : nameExpression(start);
            case "NEXTVAL":
                // "NEXTVAL FOR s.seq" gives a sequence reference whose name is the parts joined by
                // "."; NEXTVAL without FOR is an ordinary name or call.
                if (at(1, "FOR")) {
                    skip(2);
                    String name = String.join(".", nameParts());
                    return mark(NextValExpression.builder().withName(name).build(), start);
                }
                return nameExpression(start);
            case "DATE":
            case "TIME":
            case "TIMESTAMP":
                Token literal = peek(1);
                // A typed literal needs a single-quoted string right after the word; its text is
                // kept with the quotes. Without one, DATE(x) is an ordinary call and a bare DATE a
                // column.
                if (literal.getKind() == Token.Kind.STRING && literal.getText().startsWith("'")) {
                    skip(2);
                    return mark(DateTimeLiteralExpression.dateTimeLiteral(literal.getText(),
                            DateTimeLiteralExpression.DateTime.valueOf(word)), start);
                }
                return call ? functionCall(next().getText(), start) : nameExpression(start);
            default:
                break;
        }
        // The listed words always become a TimeKeyExpression; NOW does so only as "NOW()", so
        // "NOW(3)" is an ordinary function call.
        if (TIME_KEYS.contains(word) || word.equals("NOW") && call && at(2, ")")) {
            return timeKey(start);
        }
        if (call) {
            return functionCall(next().getText(), start);
        }
        return nameExpression(start);
    }

    /** A column, or a call of a dotted function name. */
    private Expression nameExpression(int start) {
        // Fails with "expected an expression" on a token that is not an identifier, for example a
        // reserved word. A dotted name before "(" is a call: "pkg.fn(1)" is named "pkg.fn".
        if (!peek().isIdentifier()) {
            throw error("an expression");
        }
        List<String> parts = nameParts();
        if (at("(")) {
            return functionCall(String.join(".", parts), start);
        }
        // The last part is the column and the rest go to table, so "s.t.c" gives column c of table
        // s.t, and a six-part name fails there as too many parts.
        String name = parts.remove(parts.size() - 1);
        Column column = parts.isEmpty() ? Column.column(name) : Column.column(table(parts, start), name);
        return mark(column, start);
    }

    /** ( expr ), a row of values ( a, b ), or a sub-select in scalar position. */
    private Expression bracketed(int start) {
        // Called with "(" as the current token. A bracketed SELECT or WITH is a scalar sub-select;
        // "((" is tried first as a bracketed expression and then as a sub-select. For example,
        // "((SELECT 1) UNION (SELECT 2))" fails at UNION as an expression and succeeds as a
        // sub-select.
        if (at(1, "SELECT") || at(1, "WITH")) {
            return subSelect(false);
        }
        if (!at(1, "(")) {
            return mark(parenthesized(), start);
        }
        return either(() -> mark(parenthesized(), start), () -> subSelect(false));
    }

    /**
     * One expression gives a Parenthesis; two or more, as in "(1, 2)", give a ValueListExpression.
     * "()" fails because expressions needs at least one; the caller marks the result.
     */
    private Expression parenthesized() {
        expect("(");
        List<Expression> list = expressions(")");
        expect(")");
        if (list.size() == 1) {
            return Parenthesis.paren(list.get(0));
        }
        return ValueListExpression.builder().withExpressionList(ExpressionList.list(list)).build();
    }

    /**
     * Any text before the first quote is the prefix: N'x' gives prefix "N", and a string starting
     * with a quote gives a null prefix.
     */
    private StringValue stringValue() {
        Token token = next();
        String text = token.getText();
        int quote = text.indexOf('\'');
        String prefix = quote == 0 ? null : text.substring(0, quote);
        return mark(StringValue.builder().withPrefix(prefix).withEscapedValue(stringContent(token)).build(),
                token.getStart());
    }

    /** The text between the quotes, a backslash-escaped quote written as a doubled one. */
    private static String stringContent(Token token) {
        String text = token.getText();
        String body = text.substring(text.indexOf('\'') + 1, text.length() - 1);
        StringBuilder b = new StringBuilder(body.length());
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && i + 1 < body.length()) {
                char escaped = body.charAt(++i);
                b.append(escaped == '\'' ? "''" : "\\" + escaped);
            }
            else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * An integer that touches the "?" is its index: "?2" gives index 2, while "? 2" gives an
     * unnumbered parameter and leaves the 2 for the caller.
     */
    private JdbcParameter jdbcParameter() {
        Token mark = expect("?");
        Integer index = null;
        if (peek().getKind() == Token.Kind.INTEGER && peek().getStart() == mark.getEnd()) {
            index = (int) longValue(next());
        }
        return mark(JdbcParameter.builder().withIndex(index).build(), mark.getStart());
    }

    /** {d '...'}, {t '...'}, {ts '...'} and {fn f(...)} */
    private Expression jdbcEscape(int start) {
        expect("{");
        Token kind = next();
        Expression expression;
        if (kind.is("FN")) {
            Token name = peek();
            if (!isNamePart(name) || !at(1, "(")) {
                throw error("a function call");
            }
            next();
            // The inner call's span starts at its name, while the escape as a whole is marked from
            // "{".
            Expression call = functionCall(name.getText(), name.getStart());
            if (!(call instanceof Function)) {
                throw new SqlParseException("expected a plain function call at " + position(name));
            }
            expression = Function.builder((Function) call).withEscaped(true).build();
        }
        else {
            if (peek().getKind() != Token.Kind.STRING) {
                throw error("a string");
            }
            String value = stringContent(next());
            if (kind.is("D")) {
                expression = DateValue.builder().withValue(value).build();
            }
            else if (kind.is("T")) {
                expression = TimeValue.builder().withValue(value).build();
            }
            else if (kind.is("TS")) {
                expression = TimestampValue.builder().withValue(value).build();
            }
            else {
                throw error(kind, "d, t, ts or fn");
            }
        }
        expect("}");
        return mark(expression, start);
    }

    /**
     * Without a value between CASE and WHEN this is a searched CASE; with one, a simple CASE
     * comparing that value. At least one WHEN is required, and ELSE is optional.
     */
    private Expression caseExpression(int start) {
        expect("CASE");
        Expression switchExpression = at("WHEN") ? null : expression();
        List<WhenClause> whens = new ArrayList<>();
        while (at("WHEN")) {
            int whenStart = next().getStart();
            Expression when = expression();
            expect("THEN");
            whens.add(mark(WhenClause.when(when, expression()), whenStart));
        }
        if (whens.isEmpty()) {
            throw error("WHEN");
        }
        Expression elseExpression = accept("ELSE") ? expression() : null;
        expect("END");
        return mark(CaseExpression.builder().withSwitchExpression(switchExpression).withWhenClauses(whens)
                .withElseExpression(elseExpression).build(), start);
    }

    /**
     * Requires "(" and then a full select inside, so "EXISTS (1)" fails in selectTerm with
     * "expected SELECT".
     */
    private Expression exists(boolean not, int start) {
        expect("EXISTS");
        if (!at("(")) {
            throw error("\"(\"");
        }
        return mark(ExistsExpression.builder().withRightExpression(subSelect(false)).withNot(not).build(), start);
    }

    /** INTERVAL expr [unit [TO unit]] */
    private Expression interval(int start) {
        expect("INTERVAL");
        Expression parameter = unary();
        String type = null;
        // String.valueOf turns a null word into the text "null", which matches no entry, so a
        // non-word token reads as no unit.
        if (INTERVAL_UNITS.contains(String.valueOf(peek().word()))) {
            type = next().getText();
            if (at("TO") && INTERVAL_UNITS.contains(String.valueOf(peek(1).word()))) {
                type = type + " " + next().getText() + " " + next().getText();
            }
        }
        return mark(IntervalExpression.builder().withParameter(parameter).withIntervalType(type).build(), start);
    }

    /**
     * Reads CAST or TRY_CAST (expr AS type). Passing true lets the type name go on through every
     * TYPE_WORDS entry, because the closing bracket marks its end. useCastKeyword tells this form
     * apart from "::", which sets it false.
     */
    private Expression cast(int start) {
        boolean tryCast = next().is("TRY_CAST");
        expect("(");
        Expression expression = expression();
        expect("AS");
        ColDataType type = dataType(true);
        expect(")");
        return mark(tryCast ? TryCastExpression.builder().withLeftExpression(expression).withType(type).build()
                : CastExpression.builder().withLeftExpression(expression).withType(type).withUseCastKeyword(true)
                        .build(), start);
    }

    /** EXTRACT(part FROM x); WEEK(SUNDAY) is a part too. */
    private Expression extract(int start) {
        next();
        expect("(");
        Token part = next();
        if (!isNamePart(part)) {
            throw error(part, "a date part");
        }
        String name = part.getText();
        if (at("(")) {
            next();
            name = name + "(" + next().getText() + ")";
            expect(")");
        }
        expect("FROM");
        Expression expression = expression();
        expect(")");
        return mark(ExtractExpression.extract(name, expression), start);
    }

    /**
     * The word is kept as written as the constructor's name; the list must hold at least one
     * expression, and it is marked separately from "(".
     */
    private Expression rowConstructor(int start) {
        String name = next().getText();
        int listStart = expect("(").getStart();
        List<Expression> items = expressions(")");
        expect(")");
        return mark(RowConstructor.builder().withName(name).withExprList(mark(ExpressionList.list(items), listStart))
                .build(), start);
    }

    /**
     * Appends "()" or "(n)" only when the brackets hold nothing or a single integer:
     * CURRENT_TIMESTAMP(3) gives the text "CURRENT_TIMESTAMP(3)". Any other bracket is left for
     * the caller.
     */
    private Expression timeKey(int start) {
        StringBuilder text = new StringBuilder(next().getText());
        if (at("(") && (at(1, ")") || peek(1).getKind() == Token.Kind.INTEGER && at(2, ")"))) {
            next();
            text.append('(').append(at(")") ? "" : next().getText()).append(')');
            next();
        }
        return mark(TimeKeyExpression.timeKey(text.toString()), start);
    }

    /**
     * name(args) with its trailing parts: .attribute, KEEP (...), OVER (...) / WITHIN GROUP (...),
     * FIXED (...).
     */
    private Expression functionCall(String name, int start) {
        // GROUP_CONCAT is matched regardless of case and before "(" is read, because groupConcat
        // reads its own brackets.
        if (name.equalsIgnoreCase("GROUP_CONCAT")) {
            return groupConcat(start);
        }
        expect("(");
        boolean distinct = accept("DISTINCT");
        // ALL is skipped as a quantifier unless it is the whole argument, as in f(ALL).
        if (!distinct && at("ALL") && !at(1, ")")) {
            next();
        }
        List<Expression> parameters = new ArrayList<>();
        NamedExpressionList named = null;
        boolean allColumns = false;
        // Only a lone "*" sets allColumns; "f(*, 1)" is read as an ordinary expression list
        // instead.
        if (at("*") && at(1, ")")) {
            next();
            allColumns = true;
        }
        else if (!at(")") && !atUsingParameters()) {
            int listStart = peek().getStart();
            // lead is the empty string unless a TRIM word starts the arguments, so names always
            // line up with expressions.
            String lead = TRIM_SPECS.contains(String.valueOf(peek().word())) && startsOperand(peek(1)) ? next().word() : "";
            Expression first = expression();
            // A separator word after the first argument switches to a named list. SUBSTRING(x FROM
            // 1 FOR 2) gives names ["", FROM, FOR] and expressions [x, 1, 2]; TRIM(BOTH ' ' FROM
            // s) gives [BOTH, FROM] and [' ', s].
            if (!lead.isEmpty() || ARGUMENT_NAMES.contains(String.valueOf(peek().word()))) {
                List<String> names = new ArrayList<>();
                List<Expression> expressions = new ArrayList<>();
                names.add(lead);
                expressions.add(first);
                while (ARGUMENT_NAMES.contains(String.valueOf(peek().word()))) {
                    names.add(next().word());
                    expressions.add(expression());
                }
                named = mark(NamedExpressionList.builder().withNames(names).withExpressions(expressions).build(),
                        listStart);
            }
            else {
                parameters.add(first);
                while (accept(",")) {
                    parameters.add(expression());
                }
            }
        }
        // IGNORE NULLS is read inside the brackets, after the arguments.
        boolean ignoreNulls = at("IGNORE") && at(1, "NULLS");
        if (ignoreNulls) {
            skip(2);
        }
        Map<String, Expression> usingParameters = new LinkedHashMap<>();
        // "USING PARAMETERS k = v, ..." may follow the arguments or stand alone. Values are read
        // with simple, so they stop at a comparison. The LinkedHashMap keeps the written order,
        // and a repeated key keeps its first place with the last value.
        if (atUsingParameters()) {
            skip(2);
            do {
                Token key = next();
                if (!isNamePart(key)) {
                    throw error(key, "a parameter name");
                }
                expect("=");
                usingParameters.put(key.getText(), simple());
            } while (accept(","));
        }
        expect(")");
        String attributeName = null;
        // "f(x).name" sets an attribute; a "." before a name and "(" is left for the caller.
        if (at(".") && isNamePart(peek(1)) && !at(2, "(")) {
            next();
            attributeName = next().getText();
        }
        KeepExpression keep = at("KEEP") && at(1, "(") ? keep() : null;
        // Only a plain argument list reaches the analytic builder; a named list, IGNORE NULLS or
        // an attribute would have no place there, so such a call is rejected.
        if (at("OVER") && at(1, "(") || at("WITHIN") && at(1, "GROUP")) {
            if (named != null || ignoreNulls || attributeName != null) {
                throw error("a plain argument list before OVER / WITHIN GROUP");
            }
            return analytic(AnalyticExpression.builder().withName(name)
                    .withExpressionList(ExpressionList.list(parameters)).withAllColumns(allColumns)
                    .withDistinct(distinct).withUsingParameters(usingParameters).withKeep(keep), start);
        }
        // FIXED may follow only a plain function, not an analytic one, because the check comes
        // after the analytic return.
        Function function = mark(Function.builder().withName(name).withParameters(parameters)
                .withNamedParameters(named).withAllColumns(allColumns).withDistinct(distinct)
                .withIgnoreNulls(ignoreNulls).withUsingParameters(usingParameters).withAttributeName(attributeName)
                .withKeep(keep).build(), start);
        if (at("FIXED") && at(1, "(")) {
            return fixed(function, start);
        }
        return function;
    }

    private boolean atUsingParameters() {
        return at("USING") && at(1, "PARAMETERS");
    }

    /**
     * Reads GROUP_CONCAT([DISTINCT] e, ... [ORDER BY ...] [SEPARATOR 's']). At least one
     * expression is required, and the separator keeps its quotes.
     */
    private Expression groupConcat(int start) {
        expect("(");
        boolean distinct = accept("DISTINCT");
        int listStart = peek().getStart();
        List<Expression> expressions = new ArrayList<>();
        do {
            expressions.add(expression());
        } while (accept(","));
        List<OrderByElement> orderBy = new ArrayList<>();
        if (at("ORDER") && at(1, "BY")) {
            skip(2);
            orderBy = orderByElements();
        }
        String separator = null;
        if (accept("SEPARATOR")) {
            if (peek().getKind() != Token.Kind.STRING) {
                throw error("a separator string");
            }
            separator = next().getText();
        }
        expect(")");
        return mark(MySQLGroupConcat.builder().withDistinct(distinct)
                .withExpressionList(mark(ExpressionList.list(expressions), listStart)).withOrderByElements(orderBy)
                .withSeparator(separator).build(), start);
    }

    /**
     * Reads KEEP (name FIRST|LAST ORDER BY ...); the ranking name may be any word or quoted name,
     * and the ORDER BY is required.
     */
    private KeepExpression keep() {
        int start = expect("KEEP").getStart();
        expect("(");
        Token name = next();
        if (!isNamePart(name)) {
            throw error(name, "a ranking name");
        }
        boolean first = accept("FIRST");
        if (!first) {
            expect("LAST");
        }
        expect("ORDER");
        expect("BY");
        List<OrderByElement> orderBy = orderByElements();
        expect(")");
        return mark(KeepExpression.builder().withName(name.getText()).withFirst(first).withOrderByElements(orderBy)
                .build(), start);
    }

    /** [WITHIN GROUP (ORDER BY ...)] [OVER ([PARTITION BY ...] [ORDER BY ...] [ROWS|RANGE ...])] */
    private Expression analytic(AnalyticExpression.Builder builder, int start) {
        OrderByClause withinGroup = null;
        AnalyticType type = AnalyticType.OVER;
        if (at("WITHIN")) {
            // The caller has checked that WITHIN GROUP is here, so both words are skipped unread.
            skip(2);
            int groupStart = expect("(").getStart();
            expect("ORDER");
            expect("BY");
            withinGroup = mark(OrderByClause.builder().withOrderByElements(orderByElements()).build(), groupStart);
            expect(")");
            type = AnalyticType.WITHIN_GROUP;
        }
        PartitionByClause partitionBy = null;
        OrderByClause orderBy = null;
        if (at("OVER") && at(1, "(")) {
            type = withinGroup == null ? AnalyticType.OVER : AnalyticType.WITHIN_GROUP_OVER;
            skip(2);
            if (at("PARTITION") && at(1, "BY")) {
                int partitionStart = next().getStart();
                next();
                List<Expression> expressions = new ArrayList<>();
                do {
                    expressions.add(expression());
                } while (accept(","));
                partitionBy = mark(PartitionByClause.builder()
                        .withPartitionExpressionList(ExpressionList.list(expressions)).build(), partitionStart);
            }
            // The ORDER BY clause is created only when it or a window frame is present, so "OVER
            // (ROWS 2 PRECEDING)" gives a clause with no elements that holds just the frame; its
            // span starts at ORDER or at ROWS.
            int orderStart = peek().getStart();
            List<OrderByElement> elements = new ArrayList<>();
            if (at("ORDER") && at(1, "BY")) {
                skip(2);
                elements = orderByElements();
            }
            WindowElement window = at("ROWS") || at("RANGE") ? windowElement() : null;
            if (!elements.isEmpty() || window != null) {
                orderBy = mark(OrderByClause.builder().withOrderByElements(elements).withWindowElement(window).build(),
                        orderStart);
            }
            expect(")");
        }
        return mark(builder.withType(type).withWithinGroupOrderBy(withinGroup).withPartitionBy(partitionBy)
                .withOrderBy(orderBy).build(), start);
    }

    /**
     * Called only at ROWS or RANGE, whose word names the type. "BETWEEN a AND b" gives a range of
     * two offsets, and anything else a single offset; the span starts at the ROWS or RANGE word.
     */
    private WindowElement windowElement() {
        Token kind = next();
        WindowElement.Builder builder = WindowElement.builder().withType(WindowElement.Type.valueOf(kind.word()));
        if (accept("BETWEEN")) {
            int rangeStart = peek().getStart();
            WindowOffset from = windowOffset();
            expect("AND");
            builder.withRange(mark(WindowRange.builder().withStart(from).withEnd(windowOffset()).build(), rangeStart));
        }
        else {
            builder.withOffset(windowOffset());
        }
        return mark(builder.build(), kind.getStart());
    }

    /**
     * CURRENT ROW stands alone; otherwise UNBOUNDED or a value read with simple, such as 3, must
     * be followed by PRECEDING or FOLLOWING. Because the value is read with simple, the AND in
     * "BETWEEN 1 PRECEDING AND ..." stays for windowElement.
     */
    private WindowOffset windowOffset() {
        int start = peek().getStart();
        WindowOffset.Builder builder = WindowOffset.builder();
        if (at("CURRENT") && at(1, "ROW")) {
            skip(2);
            builder.withType(WindowOffset.Type.CURRENT);
        }
        else {
            if (!accept("UNBOUNDED")) {
                builder.withExpression(simple());
            }
            if (at("PRECEDING") || at("FOLLOWING")) {
                builder.withType(WindowOffset.Type.valueOf(next().word()));
            }
            else {
                throw error("PRECEDING or FOLLOWING");
            }
        }
        return mark(builder.build(), start);
    }

    /** f(...) FIXED ([BY|ADD|REMOVE e, ...] [FILTER NONE|ALLOW|DENY|ADD|SET [e, ...]]) */
    private Expression fixed(Function function, int start) {
        expect("FIXED");
        expect("(");
        FixedExpression.Builder builder = FixedExpression.builder(function);
        if (at("BY") || at("ADD") || at("REMOVE")) {
            builder.withType(FixedExpression.FixedType.valueOf(next().word()));
            builder.withLevelExpressionList(fixedList());
        }
        if (accept("FILTER")) {
            Token kind = next();
            FixedExpression.FilterType filterType = null;
            // The filter word is compared with every FilterType name; an unmatched word is an
            // error naming it.
            for (FixedExpression.FilterType candidate : FixedExpression.FilterType.values()) {
                if (kind.is(candidate.name())) {
                    filterType = candidate;
                }
            }
            if (filterType == null) {
                throw error(kind, "NONE, ALLOW, DENY, ADD or SET");
            }
            builder.withFilterType(filterType);
            // NONE takes no list, and the others take one only when something other than ")"
            // follows, so "FILTER ALLOW)" gives none.
            if (filterType != FixedExpression.FilterType.NONE && !at(")")) {
                builder.withFilterExpressionList(fixedList());
            }
        }
        expect(")");
        return mark(builder.build(), start);
    }

    /**
     * Needs at least one expression and marks the list from its first token.
     */
    private ExpressionList<Expression> fixedList() {
        int start = peek().getStart();
        List<Expression> expressions = new ArrayList<>();
        do {
            expressions.add(expression());
        } while (accept(","));
        return mark(ExpressionList.list(expressions), start);
    }

    /**
     * A type name of one or more words, a word with its (arguments), and trailing []. The arguments
     * of the last word are the type's argument list. After "::" only the words that cannot start
     * an alias continue the name.
     */
    private ColDataType dataType(boolean inCast) {
        int start = peek().getStart();
        StringBuilder name = new StringBuilder();
        List<String> arguments = new ArrayList<>();
        while (true) {
            Token word = next();
            if (!isNamePart(word)) {
                throw error(word, "a data type");
            }
            name.append(name.length() == 0 ? "" : " ").append(word.getText());
            arguments = at("(") ? typeArguments() : new ArrayList<>();
            if (!continuesType(inCast)) {
                break;
            }
            appendArguments(name, arguments);
        }
        while (at("[") && at(1, "]")) {
            skip(2);
            appendArguments(name, arguments);
            arguments = new ArrayList<>();
            name.append("[]");
        }
        return mark(ColDataType.builder().withDataType(name.toString())
                .withArgumentsStringList(arguments.toArray(new String[0])).build(), start);
    }

    /**
     * Decides whether the next word belongs to the type. Inside CAST any TYPE_WORDS member
     * continues it. After "::" only PRECISION, VARYING, or WITH/WITHOUT/TIME/LOCAL before
     * TIME/ZONE/LOCAL continue it, or ZONE right after TIME, so "x::int year" keeps year as an
     * alias. peek(-1) is the word just appended.
     */
    private boolean continuesType(boolean inCast) {
        if (peek().getKind() != Token.Kind.WORD) {
            return false;
        }
        if (inCast) {
            return TYPE_WORDS.contains(peek().word());
        }
        return at("PRECISION") || at("VARYING") || (at("WITH") || at("WITHOUT") || at("TIME") || at("LOCAL"))
                && (at(1, "TIME") || at(1, "ZONE") || at(1, "LOCAL")) || at("ZONE") && peek(-1).is("TIME");
    }

    /**
     * Each argument is the raw text of its tokens up to "," or ")", joined by single spaces: "(20
     * CHAR)" gives ["20 CHAR"] and "(10, 2)" gives ["10", "2"]. Brackets are not balanced, so the
     * first ")" ends the list, and an empty argument, as in "()" or "(,)", is an error.
     */
    private List<String> typeArguments() {
        expect("(");
        List<String> arguments = new ArrayList<>();
        do {
            StringBuilder argument = new StringBuilder();
            while (!at(",") && !at(")") && peek().getKind() != Token.Kind.EOF) {
                argument.append(argument.length() == 0 ? "" : " ").append(next().getText());
            }
            if (argument.length() == 0) {
                throw error("a type argument");
            }
            arguments.add(argument.toString());
        } while (accept(","));
        expect(")");
        return arguments;
    }

    /**
     * Writes the arguments as "(a, b)" and nothing when the list is empty.
     */
    private static void appendArguments(StringBuilder name, List<String> arguments) {
        if (!arguments.isEmpty()) {
            name.append('(').append(String.join(", ", arguments)).append(')');
        }
    }

    // ---- tokens ----

    private Token peek() {
        // Needs no bounds check, because next never moves index past the final EOF token.
        return tokens.get(index);
    }

    /**
     * Clamps to the last token, so lookahead past the end sees EOF; a negative ahead looks back,
     * as continuesType does.
     */
    private Token peek(int ahead) {
        return tokens.get(Math.min(index + ahead, tokens.size() - 1));
    }

    /**
     * Stays on EOF and keeps returning it, so loops that consume tokens, such as typeArguments,
     * must test for EOF to stop.
     */
    private Token next() {
        Token token = tokens.get(index);
        if (token.getKind() != Token.Kind.EOF) {
            index++;
        }
        return token;
    }

    /**
     * Consumes unchecked tokens; every caller has tested them with at first.
     */
    private void skip(int count) {
        for (int i = 0; i < count; i++) {
            next();
        }
    }

    private boolean at(String text) {
        return peek().is(text);
    }

    private boolean at(int ahead, String text) {
        return peek(ahead).is(text);
    }

    private boolean accept(String text) {
        if (at(text)) {
            next();
            return true;
        }
        return false;
    }

    /**
     * Words of three or more letters appear bare in the message and anything else appears in
     * quotes: expect("LIMIT") reports "expected LIMIT", expect("AS") reports "expected \"AS\"".
     */
    private Token expect(String text) {
        if (!at(text)) {
            throw error(text.length() > 2 && Character.isLetter(text.charAt(0)) ? text : "\"" + text + "\"");
        }
        return next();
    }

    /**
     * Lets a required keyword be read inside a ternary, as in the NULLS FIRST or LAST choice.
     */
    private <T> T expectThen(String text, T value) {
        expect(text);
        return value;
    }

    /**
     * what names the expected thing in the error message, as in "expected a column name".
     */
    private String identifier(String what) {
        if (!peek().isIdentifier()) {
            throw error(what);
        }
        return next().getText();
    }

    /**
     * Tries the first parse, then from the same position the second; when both fail, the error of
     * the one that got further is raised.
     */
    private <T> T either(Supplier<T> first, Supplier<T> second) {
        int saved = index;
        try {
            return first.get();
        }
        catch (SqlParseException | IllegalArgumentException firstError) {
            int reached = index;
            index = saved;
            try {
                return second.get();
            }
            catch (SqlParseException | IllegalArgumentException secondError) {
                throw index < reached ? firstError : secondError;
            }
        }
    }

    /**
     * start is the left operand's start, so a chain of binary nodes all begin at the leftmost
     * operand.
     */
    private Expression binary(BinaryExpression.Builder<?> builder, Expression left, Expression right, int start) {
        return mark(builder.withLeftExpression(left).withRightExpression(right).build(), start);
    }

    /**
     * The end is that of the last consumed token, never less than start: a node starting at offset
     * 10 whose last consumed token ends at 8 gets [10, 10). Values that do not extend
     * ASTNodeAccessImpl pass through unmarked, and marking a node again replaces its span.
     */
    private <T> T mark(T node, int start) {
        if (node instanceof ASTNodeAccessImpl) {
            int end = index == 0 ? start : Math.max(start, tokens.get(index - 1).getEnd());
            ((ASTNodeAccessImpl) node).setASTNode(new SimpleNode(start, end));
        }
        return node;
    }

    private String position(Token token) {
        return position(token.getStart());
    }

    /**
     * The offset counts characters into the original text; Tokenizer.position formats it for
     * messages.
     */
    private String position(int offset) {
        return Tokenizer.position(sql, offset);
    }

    /**
     * Returns rather than throws, so callers write "throw error(...)"; the found token is the
     * current one, not yet consumed.
     */
    private SqlParseException error(String expected) {
        return error(peek(), expected);
    }

    /**
     * Shows the found token through its toString, with the position of that token's start.
     */
    private SqlParseException error(Token found, String expected) {
        return new SqlParseException("expected " + expected + " but found " + found + " at " + position(found));
    }

    /** ORDER BY, LIMIT, OFFSET and FETCH read after a select or a set operation. */
    private static final class RowClauses {
        private List<OrderByElement> orderByElements = new ArrayList<>();
        private Limit limit;
        private Offset offset;
        private Fetch fetch;

        /**
         * True when none of the four clauses was read, which is the one case where selectBody may
         * return a bracketed body unchanged.
         */
        private boolean isEmpty() {
            return orderByElements.isEmpty() && limit == null && offset == null && fetch == null;
        }

        /**
         * Sets all four on the builder, so empty or null values here overwrite whatever the
         * builder held.
         */
        private PlainSelect.Builder applyTo(PlainSelect.Builder builder) {
            return builder.withOrderByElements(orderByElements).withLimit(limit).withOffset(offset).withFetch(fetch);
        }
    }
}
