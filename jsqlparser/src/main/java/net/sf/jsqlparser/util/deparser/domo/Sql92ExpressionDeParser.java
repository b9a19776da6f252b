/*
 * Walks an expression tree as a visitor. Each visit appends the node's SQL to buffer and returns
 * the node it was given, and children are written by calling accept(this), so recursion always
 * passes back through these overridable visits. While writing, it records upper-cased function
 * names in functions and, when collectPredicateColumns is on, unescaped column names in
 * predicateColumns. The optional statementDeParser link supplies sub-select writing, table quote
 * settings and alias names; without it, sub-selects are appended via toString() and tables use
 * this class's own quote settings.
 */
package net.sf.jsqlparser.util.deparser.domo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.KeyWordExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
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
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.JsonOperator;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.visitor.UnsupportedSqlOperationException;

/**
 * Writes expressions as SQL-92 into a buffer shared with the statement deparser. Dialects
 * override the hooks (quote characters, LIKE operators, cast types, function conversion) and the
 * visits of the nodes they write differently.
 * <p>
 * Nodes made mostly of keywords (analytic calls with their windows, KEEP, GROUP_CONCAT, joins,
 * ORDER BY elements) are written from their own toString(): a copy whose children are replaced
 * by placeholder columns is printed, and each placeholder is replaced by its child deparsed here
 * (see {@link Holes}). The keywords come out as the AST prints them; the children get the
 * dialect's quoting, table names and functions.
 */
public class Sql92ExpressionDeParser implements ExpressionVisitor, ItemsListVisitor {

    /**
     * Matches the placeholder names that Holes generates; group 1 is the index into Holes.parts,
     * so "__dp3__" runs the fourth registered part.
     */
    private static final Pattern HOLE = Pattern.compile("__dp(\\d+)__");

    /**
     * Source of the datasource, schema, database and column-name maps and of the enabled features
     * used when writing names.
     */
    protected final DeParserConfig config;
    /**
     * Every visit appends here; a caller reads the SQL from this builder after the walk.
     */
    protected StringBuilder buffer = new StringBuilder();
    /**
     * Gets an entry from the Function, TimeKeyExpression, AnalyticExpression and MySQLGroupConcat
     * visits.
     */
    protected List<String> functions = new ArrayList<>();
    /** When true, visitItemsList(ExpressionList) writes the brackets around the items. */
    protected boolean useBracketsInExprList = true;

    /** Set by the statement deparser that shares the buffer; writes sub-selects and names tables. */
    Sql92StatementDeParser statementDeParser;
    /** While true, written column names are recorded as predicate columns. */
    boolean collectPredicateColumns;
    /**
     * LinkedHashSet keeps the first-seen order and drops repeats; entries are unescaped names
     * without their table.
     */
    final Set<String> predicateColumns = new LinkedHashSet<>();
    /** Unescaped select-item aliases that unqualified columns may refer to (GROUP/ORDER BY). */
    Set<String> selectAliases = Collections.emptySet();

    /**
     * config is dereferenced by featureEnabled, writeTableName and visitExpr(Column), so it must
     * not be null.
     */
    public Sql92ExpressionDeParser(DeParserConfig config) {
        this.config = config;
    }

    /**
     * The live list of upper-cased function names met, in order, duplicates kept.
     */
    public List<String> getFunctions() {
        return functions;
    }

    protected boolean featureEnabled(DeParserConfig.DeParserFeature feature) {
        return config.getEnabledFeatures().contains(feature);
    }

    /**
     * Quote char for table name parts; columns use getColumnQuoteChar instead, so a dialect can
     * quote the two differently.
     */
    public char getQuoteChar() {
        return '`';
    }

    protected char getColumnQuoteChar() {
        return '`';
    }

    public boolean shouldQuoteTableNames() {
        return false;
    }

    /**
     * When true an interval value is written as a string: INTERVAL '5' DAY.
     */
    protected boolean isIntervalUnitString() {
        return false;
    }

    @Nonnull
    protected String getLikeOpCaseSensitive() {
        // Includes the surrounding spaces, because visitBinaryExpression writes the operator
        // exactly as given.
        return " LIKE ";
    }

    /**
     * Null when the dialect has no case-insensitive LIKE; it is then simulated with LOWER().
     */
    @Nullable
    protected String getLikeOpCaseInsensitive() {
        return null;
    }

    /**
     * Turns a function into the form that is written. Dialects whose statement deparser already
     * translated the functions return it unchanged.
     */
    protected InternalFunction convertFunction(FunctionBase function) {
        // The default wraps the function unchanged; dialects override this to rename or replace
        // functions before they are written.
        return new InternalFunction(function);
    }

    /**
     * The type a CAST is written with. Names that only the platform knows become SQL types; the
     * rest stay as written, since MySQL, which falls back to this, needs them so (DATETIME, CHAR).
     */
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
        // The type name is matched upper-cased, so "signed integer" and "SIGNED INTEGER" both
        // become BIGINT. The type is rebuilt from the original with only withDataType changed.
        ColDataType type = colDataTypeProvider.getType();
        switch (type.getDataType().toUpperCase()) {
            case "LONG":
            case "SIGNED":
            case "SIGNED INTEGER":
                return ColDataType.builder(type).withDataType("BIGINT").build();
            case "STRING":
                return ColDataType.builder(type).withDataType("VARCHAR").build();
            default:
                return type;
        }
    }

    /**
     * For dialects whose LIKE is case-sensitive: a case-insensitive LIKE (plain LIKE or ILIKE)
     * becomes LOWER(left) LIKE LOWER(right), a case-sensitive one (LIKE BINARY) a plain LIKE.
     */
    public static LikeExpression toSimulatedIlikeOrStandardLike(LikeExpression like) {
        // LIKE BINARY becomes a plain LIKE with its operands untouched; only the binary flag is
        // dropped.
        if (like.isBinary()) {
            return like.newBuilder().withBinary(false).build();
        }
        // For example, name ILIKE 'a%' becomes LOWER(name) LIKE LOWER('a%').
        // withCaseInsensitive(false) makes the rebuilt node a plain LIKE.
        return like.newBuilder()
                .withLeftExpression(Function.function("LOWER", like.getLeftExpression()))
                .withRightExpression(Function.function("LOWER", like.getRightExpression()))
                .withCaseInsensitive(false)
                .build();
    }

    // ---------------------------------------------------------------- names

    /**
     * Wraps a name in the quote char, doubling the quote chars inside.
     */
    static String quote(String name, char quoteChar) {
        String q = String.valueOf(quoteChar);
        // For example, quote("a`b", '`') yields `a``b`, so the inner quote survives as a doubled
        // char.
        return q + name.replace(q, q + q) + q;
    }

    /**
     * A name quoted in the source (", ` or []) is re-quoted with the quote char; an unquoted one
     * is quoted only when quoteAll is set.
     */
    static String requote(String name, char quoteChar, boolean quoteAll) {
        // A null or empty name is returned as is, with no quotes added.
        if (name == null || name.isEmpty()) {
            return name;
        }
        char first = name.charAt(0);
        if (first == '"' || first == '`' || first == '[') {
            // The name is unescaped first, so its old quoting is dropped: "a""b" re-quoted with
            // '`' gives `a"b`, and [my col] gives `my col`.
            return quote(JsqlUtil.unescapeName(name), quoteChar);
        }
        return quoteAll ? quote(name, quoteChar) : name;
    }

    private static boolean present(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Writes a table name. A name that is a datasource id of the config is replaced by its table,
     * with full_table_resolution as [database.][schema.]table, each part quoted. Any other name
     * keeps its parts, re-quoted by {@link #requote}.
     */
    void writeTableName(Table table, char quoteChar, boolean quoteAll) {
        // Lookup uses the unescaped name, so `ds1` and ds1 both find the datasource id ds1.
        String key = JsqlUtil.unescapeName(table.getName());
        String resolved = config.getDatasourceToTableMap().get(key);
        if (resolved != null) {
            if (featureEnabled(DeParserConfig.DeParserFeature.full_table_resolution)) {
                // Writes the database first and then the schema. A missing or empty part is
                // skipped: database d with no schema and table t gives `d`.`t`.
                for (String part : new String[] {config.getDatasourceToDatabaseMap().get(key), config.getDatasourceToSchemaMap().get(key)}) {
                    if (present(part)) {
                        buffer.append(quote(part, quoteChar)).append('.');
                    }
                }
            }
            // A resolved table is always quoted with quoteChar, whatever quoteAll says.
            buffer.append(quote(resolved, quoteChar));
            return;
        }
        String schema = table.getSchemaName();
        // With a database present, the schema slot is always followed by '.', so a database
        // without a schema gives db..table.
        if (table.getDatabase() != null && present(table.getDatabase().getDatabaseName())) {
            buffer.append(requote(table.getDatabase().getDatabaseName(), quoteChar, quoteAll)).append('.');
            if (present(schema)) {
                buffer.append(requote(schema, quoteChar, quoteAll));
            }
            buffer.append('.');
        }
        else if (present(schema)) {
            buffer.append(requote(schema, quoteChar, quoteAll)).append('.');
        }
        buffer.append(requote(table.getName(), quoteChar, quoteAll));
    }

    /**
     * A column's table: named like a FROM table of the statement deparser, if there is one.
     */
    void writeTableQualifier(Table table) {
        // Uses the statement deparser's table settings so a column's qualifier is spelled exactly
        // like the FROM table it refers to.
        if (statementDeParser != null) {
            writeTableName(table, statementDeParser.getTableQuoteChar(), statementDeParser.shouldQuoteTableNames());
        }
        else {
            writeTableName(table, getQuoteChar(), shouldQuoteTableNames());
        }
    }

    // ---------------------------------------------------------------- placeholders

    Holes holes() {
        // Each node gets a fresh Holes, because placeholder numbers start at 0 per instance and
        // refer only to that instance's parts.
        return new Holes();
    }

    /**
     * Placeholders for the children of a node written from its own toString(). Each placeholder
     * remembers how its child is written; {@link #write} prints the node and writes the children
     * in place of their placeholders.
     */
    final class Holes {
        /**
         * A part's index in this list is the number inside its placeholder name.
         */
        private final List<Runnable> parts = new ArrayList<>();

        Column run(Runnable part) {
            parts.add(part);
            // The index is taken after adding the part, so the first call returns __dp0__, the
            // second __dp1__, and so on.
            return Column.column("__dp" + (parts.size() - 1) + "__");
        }

        Table table(Runnable part) {
            parts.add(part);
            return Table.table("__dp" + (parts.size() - 1) + "__");
        }

        Column expr(Expression expression) {
            // A null child stays null, so optional clauses remain absent from the printed copy.
            // The child is not written now; it is written when write meets its placeholder.
            return expression == null ? null : run(() -> expression.accept(Sql92ExpressionDeParser.this));
        }

        List<Expression> exprs(List<?> expressions) {
            List<Expression> result = new ArrayList<>();
            for (Object expression : expressions) {
                // Each element must be an Expression; the cast fails for anything else.
                result.add(expr((Expression) expression));
            }
            return result;
        }

        ExpressionList list(ExpressionList list) {
            return list == null ? null : ExpressionList.list(exprs(list.getExpressions()));
        }

        List<OrderByElement> orderBy(List<OrderByElement> elements) {
            if (elements == null) {
                return null;
            }
            List<OrderByElement> result = new ArrayList<>();
            for (OrderByElement element : elements) {
                // Each element is rebuilt from the original with only its expression replaced, so
                // ASC/DESC and other settings print as before.
                result.add(OrderByElement.builder(element).withExpression(expr(element.getExpression())).build());
            }
            return result;
        }

        OrderByClause orderBy(OrderByClause clause) {
            return clause == null ? null : OrderByClause.builder(clause).withOrderByElements(orderBy(clause.getOrderByElements())).build();
        }

        /**
         * For example, if toString() gives "F(__dp0__) OVER (ORDER BY __dp1__)", write appends
         * "F(", runs part 0, appends ") OVER (ORDER BY ", runs part 1, then appends ")". Children
         * are written in the order their placeholders appear in the text.
         */
        void write(Object node) {
            String text = node.toString();
            Matcher matcher = HOLE.matcher(text);
            int end = 0;
            while (matcher.find()) {
                buffer.append(text, end, matcher.start());
                parts.get(Integer.parseInt(matcher.group(1))).run();
                end = matcher.end();
            }
            // Appends the text after the last placeholder, or the whole text when there is none.
            buffer.append(text, end, text.length());
        }
    }

    // ---------------------------------------------------------------- helpers

    void writeList(List<?> expressions) {
        // Items are separated by ", " with no brackets; callers add the brackets they need.
        for (int i = 0; i < expressions.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            ((Expression) expressions.get(i)).accept(this);
        }
    }

    /**
     * Writes left, the operator as given (spaces included) and right.
     */
    protected void visitBinaryExpression(BinaryExpression binaryExpression, String operator) {
        binaryExpression.getLeftExpression().accept(this);
        buffer.append(operator);
        binaryExpression.getRightExpression().accept(this);
    }

    private void writeBinary(BinaryExpression binaryExpression) {
        // The operator comes from the node and is padded with one space on each side, so an
        // Addition is written "a + b".
        visitBinaryExpression(binaryExpression, " " + binaryExpression.getStringExpression() + " ");
    }

    private void writeSubSelect(SubSelect subSelect) {
        // Without a statement deparser the sub-select is appended via toString(), so it gets no
        // dialect quoting or table resolution.
        if (statementDeParser != null) {
            statementDeParser.deparseSubSelect(subSelect);
        }
        else {
            buffer.append(subSelect);
        }
    }

    // ---------------------------------------------------------------- literals

    @Override
    public NullValue visitExpr(NullValue nullValue) {
        // Literal and keyword nodes from here on are appended through their toString() as they
        // were parsed.
        buffer.append(nullValue);
        return nullValue;
    }

    @Override
    public JdbcParameter visitExpr(JdbcParameter jdbcParameter) {
        buffer.append(jdbcParameter);
        return jdbcParameter;
    }

    @Override
    public JdbcNamedParameter visitExpr(JdbcNamedParameter jdbcNamedParameter) {
        buffer.append(jdbcNamedParameter);
        return jdbcNamedParameter;
    }

    @Override
    public DoubleValue visitExpr(DoubleValue doubleValue) {
        buffer.append(doubleValue);
        return doubleValue;
    }

    @Override
    public LongValue visitExpr(LongValue longValue) {
        buffer.append(longValue);
        return longValue;
    }

    @Override
    public HexValue visitExpr(HexValue hexValue) {
        buffer.append(hexValue);
        return hexValue;
    }

    @Override
    public DateValue visitExpr(DateValue dateValue) {
        buffer.append(dateValue);
        return dateValue;
    }

    @Override
    public TimeValue visitExpr(TimeValue timeValue) {
        buffer.append(timeValue);
        return timeValue;
    }

    @Override
    public TimestampValue visitExpr(TimestampValue timestampValue) {
        buffer.append(timestampValue);
        return timestampValue;
    }

    /**
     * The literal's toString() is the quoted SQL literal.
     */
    @Override
    public StringValue visitExpr(StringValue stringValue) {
        buffer.append(stringValue);
        return stringValue;
    }

    @Override
    public UserVariable visitExpr(UserVariable userVariable) {
        buffer.append(userVariable);
        return userVariable;
    }

    @Override
    public NumericBind visitExpr(NumericBind numericBind) {
        buffer.append(numericBind);
        return numericBind;
    }

    @Override
    public OracleHint visitExpr(OracleHint oracleHint) {
        buffer.append(oracleHint);
        return oracleHint;
    }

    @Override
    public NextValExpression visitExpr(NextValExpression nextValExpression) {
        buffer.append(nextValExpression);
        return nextValExpression;
    }

    @Override
    public KeyWordExpression visitExpr(KeyWordExpression keyWordExpression) {
        buffer.append(keyWordExpression);
        return keyWordExpression;
    }

    @Override
    public DateTimeLiteralExpression visitExpr(DateTimeLiteralExpression literal) {
        buffer.append(literal);
        return literal;
    }

    /**
     * Records the name ("NOW()" as NOW) and writes the key as given.
     */
    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        // The name is recorded upper-cased with "()" removed, for example current_date as
        // CURRENT_DATE, but the key itself is written with its original case.
        functions.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
        buffer.append(timeKeyExpression.getStringValue());
        return timeKeyExpression;
    }

    // ---------------------------------------------------------------- binary operators

    @Override
    public BitwiseRightShift visitExpr(BitwiseRightShift expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public BitwiseLeftShift visitExpr(BitwiseLeftShift expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Addition visitExpr(Addition expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Division visitExpr(Division expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Multiplication visitExpr(Multiplication expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Subtraction visitExpr(Subtraction expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Modulo visitExpr(Modulo expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Concat visitExpr(Concat expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public BitwiseAnd visitExpr(BitwiseAnd expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public BitwiseOr visitExpr(BitwiseOr expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public BitwiseXor visitExpr(BitwiseXor expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public AndExpression visitExpr(AndExpression expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public OrExpression visitExpr(OrExpression expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public EqualsTo visitExpr(EqualsTo expr) {
        if (expr.isNot()) {
            // A negated equality is written with a leading NOT, as NOT a = b.
            buffer.append("NOT ");
        }
        writeBinary(expr);
        return expr;
    }

    @Override
    public GreaterThan visitExpr(GreaterThan expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public GreaterThanEquals visitExpr(GreaterThanEquals expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public MinorThan visitExpr(MinorThan expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public MinorThanEquals visitExpr(MinorThanEquals expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public NotEqualsTo visitExpr(NotEqualsTo expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public Matches visitExpr(Matches expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public RegExpMatchOperator visitExpr(RegExpMatchOperator expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public RegExpMySQLOperator visitExpr(RegExpMySQLOperator expr) {
        writeBinary(expr);
        return expr;
    }

    @Override
    public JsonOperator visitExpr(JsonOperator expr) {
        writeBinary(expr);
        return expr;
    }

    /**
     * A case-sensitive LIKE (LIKE BINARY) is written with getLikeOpCaseSensitive(); a plain LIKE
     * or ILIKE with getLikeOpCaseInsensitive(), or, when the dialect has none, as
     * LOWER(left) LIKE LOWER(right). NOT goes before the LIKE word; ESCAPE is kept.
     */
    @Override
    public LikeExpression visitExpr(LikeExpression like) {
        LikeExpression written = like;
        // LIKE BINARY asks for the case-sensitive operator; plain LIKE and ILIKE ask for the
        // case-insensitive one.
        String likeOp = like.isBinary() ? getLikeOpCaseSensitive() : getLikeOpCaseInsensitive();
        if (likeOp == null) {
            // The dialect has no case-insensitive operator, so the LOWER() rewrite is written with
            // the case-sensitive operator instead.
            written = toSimulatedIlikeOrStandardLike(like);
            likeOp = getLikeOpCaseSensitive();
        }
        if (like.isNot()) {
            // Inserts NOT before the LIKE or ILIKE word, keeping the padding: " ILIKE " becomes "
            // NOT ILIKE ". An operator without either word is left unchanged.
            likeOp = likeOp.replaceFirst("(I?LIKE)", "NOT $1");
        }
        // Writes the possibly rewritten node, while the visit still returns the original like.
        visitBinaryExpression(written, likeOp);
        if (like.getEscape() != null) {
            // The escape char is wrapped in single quotes, with any single quote inside doubled.
            buffer.append(" ESCAPE ").append(quote(like.getEscape(), '\''));
        }
        return like;
    }

    // ---------------------------------------------------------------- other operators

    @Override
    public SignedExpression visitExpr(SignedExpression signedExpression) {
        buffer.append(signedExpression.getSign());
        signedExpression.getExpression().accept(this);
        return signedExpression;
    }

    @Override
    public Parenthesis visitExpr(Parenthesis parenthesis) {
        buffer.append('(');
        parenthesis.getExpression().accept(this);
        buffer.append(')');
        return parenthesis;
    }

    @Override
    public NotExpression visitExpr(NotExpression notExpression) {
        buffer.append("NOT ");
        notExpression.getExpression().accept(this);
        return notExpression;
    }

    @Override
    public Between visitExpr(Between between) {
        between.getLeftExpression().accept(this);
        buffer.append(between.isNot() ? " NOT BETWEEN " : " BETWEEN ");
        between.getBetweenExpressionStart().accept(this);
        buffer.append(" AND ");
        between.getBetweenExpressionEnd().accept(this);
        return between;
    }

    @Override
    public InExpression visitExpr(InExpression inExpression) {
        // The left side is either one expression or an items list, as in (a, b) IN (...).
        if (inExpression.getLeftExpression() != null) {
            inExpression.getLeftExpression().accept(this);
        }
        else {
            inExpression.getLeftItemsList().accept(this);
        }
        buffer.append(inExpression.isNot() ? " NOT IN " : " IN ");
        // A MultiExpressionList writes its rows without outer brackets, so they are added here: IN
        // ((1, 2), (3, 4)). An ExpressionList adds its own brackets when useBracketsInExprList is
        // set.
        if (inExpression.getRightItemsList() instanceof MultiExpressionList) {
            buffer.append('(');
            inExpression.getRightItemsList().accept(this);
            buffer.append(')');
        }
        else {
            inExpression.getRightItemsList().accept(this);
        }
        return inExpression;
    }

    @Override
    public IsNullExpression visitExpr(IsNullExpression isNullExpression) {
        isNullExpression.getLeftExpression().accept(this);
        buffer.append(isNullExpression.isNot() ? " IS NOT NULL" : " IS NULL");
        return isNullExpression;
    }

    @Override
    public ExistsExpression visitExpr(ExistsExpression existsExpression) {
        buffer.append(existsExpression.isNot() ? "NOT EXISTS " : "EXISTS ");
        existsExpression.getRightExpression().accept(this);
        return existsExpression;
    }

    @Override
    public AllComparisonExpression visitExpr(AllComparisonExpression allComparisonExpression) {
        buffer.append("ALL ");
        writeSubSelect(allComparisonExpression.getSubSelect());
        return allComparisonExpression;
    }

    @Override
    public AnyComparisonExpression visitExpr(AnyComparisonExpression anyComparisonExpression) {
        buffer.append("ANY ");
        writeSubSelect(anyComparisonExpression.getSubSelect());
        return anyComparisonExpression;
    }

    @Override
    public CollateExpression visitExpr(CollateExpression collateExpression) {
        collateExpression.getLeftExpression().accept(this);
        buffer.append(" COLLATE ").append(collateExpression.getCollate());
        return collateExpression;
    }

    @Override
    public AtTimeZoneExpression visitExpr(AtTimeZoneExpression atTimeZoneExpression) {
        atTimeZoneExpression.getParameter().accept(this);
        buffer.append(" AT TIME ZONE ");
        atTimeZoneExpression.getTimeZone().accept(this);
        return atTimeZoneExpression;
    }

    @Override
    public PrefixedExpression visitExpr(PrefixedExpression prefixedExpression) {
        buffer.append(prefixedExpression.getPrefix()).append(' ');
        prefixedExpression.getExpression().accept(this);
        return prefixedExpression;
    }

    @Override
    public JsonExpression visitExpr(JsonExpression jsonExpression) {
        // The column goes through visitExpr(Column), so it gets the usual table naming and column
        // mapping. Operators and idents are then paired by position, stopping at the shorter list.
        visitExpr(jsonExpression.getColumn());
        for (int i = 0; i < jsonExpression.getIdents().size() && i < jsonExpression.getOperators().size(); i++) {
            buffer.append(jsonExpression.getOperators().get(i)).append(jsonExpression.getIdents().get(i));
        }
        return jsonExpression;
    }

    @Override
    public OracleHierarchicalExpression visitExpr(OracleHierarchicalExpression expression) {
        if (expression.getStartExpression() != null) {
            buffer.append("START WITH ");
            expression.getStartExpression().accept(this);
            buffer.append(' ');
        }
        // START WITH, when present, is written before CONNECT BY and separated from it by one
        // space.
        buffer.append(expression.isNoCycle() ? "CONNECT BY NOCYCLE " : "CONNECT BY ");
        expression.getConnectExpression().accept(this);
        return expression;
    }

    // ---------------------------------------------------------------- columns and sub-selects

    /**
     * The table part is named as a FROM table is (datasource ids resolved); the name is
     * re-quoted with getColumnQuoteChar(), or mapped through the config's column-name map of its
     * table. An unqualified reference to a select-item alias is written as that alias is.
     */
    @Override
    public Column visitExpr(Column column) {
        String name = column.getColumnName();
        String unescaped = JsqlUtil.unescapeName(name);
        Table table = column.getTable();
        String written = null;
        if (table != null && present(table.getName())) {
            writeTableQualifier(table);
            buffer.append('.');
            // Keys are lower-cased unescaped names. With map {"t": {"sales": "SALES_AMT"}},
            // t.`Sales` is written as t.SALES_AMT, and the mapped value is appended without
            // quoting.
            Map<String, String> names = config.getTableToColumnNameMap().get(JsqlUtil.unescapeName(table.getName()).toLowerCase());
            written = names == null || unescaped == null ? null : names.get(unescaped.toLowerCase());
        }
        else if (statementDeParser != null && selectAliases.contains(unescaped)) {
            // Only an unqualified name that matches a select alias is written this way, and only
            // when a statement deparser is linked.
            written = statementDeParser.aliasName(name);
        }
        // Anything not mapped is re-quoted with the column quote char; an unquoted name stays bare
        // because quoteAll is false.
        buffer.append(written != null ? written : requote(name, getColumnQuoteChar(), false));
        // A column is recorded unescaped and without its table, so t.a and a are collected as the
        // same column.
        if (collectPredicateColumns && unescaped != null) {
            predicateColumns.add(unescaped);
        }
        return column;
    }

    @Override
    public SubSelect visitExpr(SubSelect subSelect) {
        writeSubSelect(subSelect);
        return subSelect;
    }

    // ---------------------------------------------------------------- CASE and CAST

    @Override
    public CaseExpression visitExpr(CaseExpression caseExpression) {
        buffer.append("CASE");
        if (caseExpression.getSwitchExpression() != null) {
            buffer.append(' ');
            caseExpression.getSwitchExpression().accept(this);
        }
        for (WhenClause whenClause : caseExpression.getWhenClauses()) {
            buffer.append(' ');
            // Called directly instead of through accept, so WHEN clauses always go through this
            // visit.
            visitExpr(whenClause);
        }
        if (caseExpression.getElseExpression() != null) {
            buffer.append(" ELSE ");
            caseExpression.getElseExpression().accept(this);
        }
        buffer.append(" END");
        return caseExpression;
    }

    @Override
    public WhenClause visitExpr(WhenClause whenClause) {
        buffer.append("WHEN ");
        whenClause.getWhenExpression().accept(this);
        buffer.append(" THEN ");
        whenClause.getThenExpression().accept(this);
        return whenClause;
    }

    /**
     * Always the CAST(x AS type) form, with the type from castDataTypeCheck.
     */
    @Override
    public CastExpression visitExpr(CastExpression castExpression) {
        buffer.append("CAST(");
        castExpression.getLeftExpression().accept(this);
        // The checked type is appended through its toString(), so the platform-only names are
        // already mapped to SQL types.
        buffer.append(" AS ").append(castDataTypeCheck(castExpression)).append(')');
        return castExpression;
    }

    @Override
    public TryCastExpression visitExpr(TryCastExpression tryCastExpression) {
        buffer.append("TRY_CAST(");
        tryCastExpression.getLeftExpression().accept(this);
        // Unlike CAST, the type is written as parsed, without castDataTypeCheck.
        buffer.append(" AS ").append(tryCastExpression.getType()).append(')');
        return tryCastExpression;
    }

    // ---------------------------------------------------------------- functions

    /**
     * Writes the function convertFunction makes of it: its replacement if it has one, else
     * [CAST(] [{fn ] [APPROXIMATE ] name(args) [KEEP ...] [.attribute] [}] [ AS type)], or
     * (p0 AT TIME ZONE p1). The original name is recorded.
     */
    @Override
    public Function visitExpr(Function function) {
        InternalFunction f = convertFunction(function);
        // The original name is recorded before any replacement, so a replaced function still
        // counts under its own name.
        functions.add(f.originalFunctionNameUpperCase);
        if (f.isReplaced()) {
            // The replacement is visited with this deparser, so functions inside it are recorded
            // as well.
            f.getReplacement().accept(this);
            return function;
        }
        // An empty asCastType means no CAST wrapper is written. CAST is outermost, with {fn }
        // inside it.
        boolean castResult = !f.asCastType.isEmpty();
        if (castResult) {
            buffer.append("CAST(");
        }
        if (f.escaped) {
            buffer.append("{fn ");
        }
        if (f.atTimeZone) {
            buffer.append('(');
            f.getParameter(0).get().accept(this);
            buffer.append(" AT TIME ZONE ");
            f.getParameter(1).get().accept(this);
            buffer.append(')');
        }
        else {
            if (f.isApproximate) {
                buffer.append("APPROXIMATE ");
            }
            buffer.append(f.functionName);
            writeArguments(function, f);
            if (function.getKeep() != null) {
                buffer.append(' ');
                function.getKeep().accept(this);
            }
            if (function.getAttribute() != null) {
                buffer.append('.');
                function.getAttribute().accept(this);
            }
        }
        if (f.escaped) {
            buffer.append('}');
        }
        if (castResult) {
            buffer.append(" AS ").append(f.asCastType).append(')');
        }
        return function;
    }

    private void writeArguments(Function function, InternalFunction f) {
        // Argument forms in order of precedence: (*), positional parameters, named parameters,
        // bare () when parentheses are required, otherwise nothing at all.
        if (f.isAllColumns) {
            buffer.append("(*)");
        }
        else if (f.parameters != null && !f.parameters.getExpressions().isEmpty()) {
            buffer.append('(');
            if (f.distinct) {
                buffer.append("DISTINCT ");
            }
            writeList(f.parameters.getExpressions());
            if (f.usingParameters != null) {
                buffer.append(" USING PARAMETERS ");
                // The separator is empty before the first USING parameter and ", " before each
                // later one, in the map's iteration order.
                String separator = "";
                for (Map.Entry<String, Expression> parameter : f.usingParameters.entrySet()) {
                    buffer.append(separator).append(parameter.getKey()).append('=');
                    parameter.getValue().accept(this);
                    separator = ", ";
                }
            }
            // castType text is appended just before the closing bracket of the arguments.
            buffer.append(f.castType).append(')');
        }
        else if (function.getNamedParameters() != null) {
            visitItemsList(function.getNamedParameters());
        }
        else if (f.requiresParenthesis) {
            buffer.append("()");
        }
    }

    /**
     * f(...) FIXED (BY a, b) is the window function f(...) OVER (PARTITION BY a, b); other FIXED
     * forms have no SQL counterpart.
     */
    @Override
    public FixedExpression visitExpr(FixedExpression fixedExpression) {
        // Only FIXED BY with no filter (null or NONE) is accepted; every other form throws.
        if (fixedExpression.getType() != FixedExpression.FixedType.BY
                || (fixedExpression.getFilterType() != null && fixedExpression.getFilterType() != FixedExpression.FilterType.NONE)) {
            throw new UnsupportedSqlOperationException("Unsupported FIXED expression: " + fixedExpression);
        }
        // The function part is rebuilt as a Function and sent through visitExpr(Function), so its
        // name is recorded and convertFunction applies.
        visitExpr(Function.builder(fixedExpression).build());
        buffer.append(" OVER (");
        // An empty level list gives OVER () with no PARTITION BY.
        if (!fixedExpression.getLevelExpressionList().getExpressions().isEmpty()) {
            buffer.append("PARTITION BY ");
            writeList(fixedExpression.getLevelExpressionList().getExpressions());
        }
        buffer.append(')');
        return fixedExpression;
    }

    @Override
    public AnalyticExpression visitExpr(AnalyticExpression analyticExpression) {
        functions.add(analyticExpression.getName().toUpperCase());
        Holes holes = holes();
        // The argument list and both ORDER BY clauses become placeholders; the frame, names and
        // keywords are printed from the copy's toString().
        AnalyticExpression.Builder builder = AnalyticExpression.builder(analyticExpression)
                .withExpressionList(holes.list(analyticExpression.getExpressionList()))
                .withOrderBy(holes.orderBy(analyticExpression.getOrderByClause()))
                .withWithinGroupOrderBy(holes.orderBy(analyticExpression.getWithinGroupOrderByClause()));
        PartitionByClause partitionBy = analyticExpression.getPartitionBy();
        if (partitionBy != null) {
            builder.withPartitionBy(PartitionByClause.builder(partitionBy)
                    .withPartitionExpressionList(holes.list(partitionBy.getPartitionExpressionList()))
                    .build());
        }
        if (analyticExpression.getKeep() != null) {
            builder.withKeep(keepHoles(holes, analyticExpression.getKeep()));
        }
        // LinkedHashMap keeps the using parameters in their original order, with each value
        // replaced by a placeholder.
        Map<String, Expression> usingParameters = new LinkedHashMap<>();
        analyticExpression.getUsingParameters().forEach((name, value) -> usingParameters.put(name, holes.expr(value)));
        // Printing the rebuilt copy writes the keywords, and every placeholder is filled with its
        // deparsed child in text order.
        holes.write(builder.withUsingParameters(usingParameters).build());
        return analyticExpression;
    }

    private KeepExpression keepHoles(Holes holes, KeepExpression keep) {
        return KeepExpression.builder(keep).withOrderByElements(holes.orderBy(keep.getOrderByElements())).build();
    }

    @Override
    public KeepExpression visitExpr(KeepExpression keepExpression) {
        Holes holes = holes();
        // Only the KEEP ordering expressions are substituted; the rest is printed as the node
        // gives it.
        holes.write(keepHoles(holes, keepExpression));
        return keepExpression;
    }

    @Override
    public MySQLGroupConcat visitExpr(MySQLGroupConcat groupConcat) {
        // The name is recorded as GROUP_CONCAT, and its argument list and ordering are filled in
        // through placeholders.
        functions.add("GROUP_CONCAT");
        Holes holes = holes();
        holes.write(MySQLGroupConcat.builder(groupConcat)
                .withExpressionList(holes.list(groupConcat.getExpressionList()))
                .withOrderByElements(holes.orderBy(groupConcat.getOrderByElements()))
                .build());
        return groupConcat;
    }

    @Override
    public ExtractExpression visitExpr(ExtractExpression extractExpression) {
        // The field name is appended exactly as parsed.
        buffer.append("EXTRACT(").append(extractExpression.getName()).append(" FROM ");
        extractExpression.getExpression().accept(this);
        buffer.append(')');
        return extractExpression;
    }

    /**
     * INTERVAL value unit; a value other than a string literal is quoted when
     * isIntervalUnitString() holds.
     */
    @Override
    public IntervalExpression visitExpr(IntervalExpression intervalExpression) {
        if (intervalExpression.isIntervalKeyword()) {
            buffer.append("INTERVAL ");
        }
        // With string units, INTERVAL 5 DAY becomes INTERVAL '5' DAY. A StringValue already prints
        // with quotes, so it is not quoted again.
        boolean quote = isIntervalUnitString() && !(intervalExpression.getParameter() instanceof StringValue);
        if (quote) {
            buffer.append('\'');
        }
        intervalExpression.getParameter().accept(this);
        if (quote) {
            buffer.append('\'');
        }
        if (intervalExpression.getIntervalType() != null) {
            buffer.append(' ').append(intervalExpression.getIntervalType());
        }
        return intervalExpression;
    }

    @Override
    public ValueListExpression visitExpr(ValueListExpression valueListExpression) {
        // The value list is written through visitItemsList, so it gets brackets only when
        // useBracketsInExprList is set.
        visitItemsList(valueListExpression.getExpressionList());
        return valueListExpression;
    }

    @Override
    public RowConstructor visitExpr(RowConstructor rowConstructor) {
        // A row name, when present, is written directly before the bracketed list.
        if (rowConstructor.getName() != null) {
            buffer.append(rowConstructor.getName());
        }
        visitItemsList(rowConstructor.getExprList());
        return rowConstructor;
    }

    // ---------------------------------------------------------------- items lists

    @Override
    public SubSelect visitItemsList(SubSelect subSelect) {
        writeSubSelect(subSelect);
        return subSelect;
    }

    @Override
    public ExpressionList visitItemsList(ExpressionList expressionList) {
        // When the flag is off, only the items and their separators are written, and the caller
        // supplies any brackets.
        if (useBracketsInExprList) {
            buffer.append('(');
        }
        writeList(expressionList.getExpressions());
        if (useBracketsInExprList) {
            buffer.append(')');
        }
        return expressionList;
    }

    @Override
    public NamedExpressionList visitItemsList(NamedExpressionList namedExpressionList) {
        Holes holes = holes();
        // The names and separators come from the list's toString(); only the values are deparsed
        // here.
        holes.write(NamedExpressionList.builder(namedExpressionList).withExpressions(holes.exprs(namedExpressionList.getExpressions())).build());
        return namedExpressionList;
    }

    /**
     * (a, b), (c, d)
     */
    @Override
    public MultiExpressionList visitItemsList(MultiExpressionList multiExpressionList) {
        // Each row is always bracketed; the separator is empty before the first row and ", "
        // before each later one.
        String separator = "";
        for (ExpressionList row : multiExpressionList.getExprList()) {
            buffer.append(separator).append('(');
            writeList(row.getExpressions());
            buffer.append(')');
            separator = ", ";
        }
        return multiExpressionList;
    }
}
