/*
 * Turns a parsed SQL statement into SQL text by walking its syntax tree with the visitor methods
 * below. Expressions go to the expression deparser, and both objects append to one shared
 * StringBuilder. Statement and select-body visitors hand FROM items, select items, joins and set
 * operations to the matching overloads. Flags on both objects (inSubSelect, outermostSelect, the
 * alias set and the predicate-collection flag) are saved and restored around nested parts. Only
 * the first call to a getter runs the visit; later calls reuse the cached text.
 */
package net.sf.jsqlparser.util.deparser.domo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Block;
import net.sf.jsqlparser.statement.Commit;
import net.sf.jsqlparser.statement.DescribeStatement;
import net.sf.jsqlparser.statement.ExplainStatement;
import net.sf.jsqlparser.statement.SetStatement;
import net.sf.jsqlparser.statement.ShowStatement;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.projection.CreateProjection;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.view.AlterView;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Distinct;
import net.sf.jsqlparser.statement.select.ExceptOp;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.IntersectOp;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.MinusOp;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SetOperationVisitor;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.UnionOp;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.values.ValuesStatement;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.visitor.UnsupportedSqlOperationException;

/**
 * Writes a statement as SQL-92; the dialects override the hooks. SELECT statements are written
 * in full (and CREATE TABLE ... AS SELECT); other statement kinds are not supported.
 * <p>
 * Nothing is written until getSql(), getFunctions() or getPredicateColumns() is first called:
 * then preProcessStatement() rewrites the statement (the dialect's function translation) and the
 * result is visited once into the buffer shared with the expression deparser.
 */
public class Sql92StatementDeParser implements StatementDeParser, StatementVisitor, SelectVisitor, SelectItemVisitor,
        FromItemVisitor, ItemsListVisitor, SetOperationVisitor {

    /**
     * A DateTimeFormatter is immutable and thread-safe, so one static instance can serve every
     * deparser and every dialect.
     */
    protected static final DateTimeFormatter standardSqlFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Kept as given; preProcessStatement receives it, and the statement that call returns is the
     * one actually visited.
     */
    protected final Statement statement;
    /**
     * The constructor points this visitor back at this deparser, so the two objects are tied
     * one-to-one for the life of the output.
     */
    protected final Sql92ExpressionDeParser expressionVisitor;
    protected final DeParserConfig config;
    /**
     * Read from the config once, in the constructor; aliasName checks it for quote_alias on every
     * select-item alias.
     */
    protected final Set<DeParserConfig.DeParserFeature> enabledFeatures;
    /**
     * May be null, in which case getPredicateColumns returns the collected column names unchanged.
     */
    protected final ColumnHashProducer columnHashProducer;
    /** The output, shared with the expression deparser. */
    protected final StringBuilder buffer;
    /** True while a sub-select (in FROM or in an expression) is written. */
    protected boolean inSubSelect;
    /** Values of the metadata columns that addMetadataColumn may add. */
    protected long dataVersionId;
    /**
     * Taken when the deparser is built, so every use within one deparser sees the same instant.
     */
    protected LocalDateTime recordedDateTime = LocalDateTime.now();

    /**
     * Null until the first successful deparse and then the cached text. It stays null when the
     * visit throws, so a later getter call visits again.
     */
    private String sql;
    /** Set for the statement's own PlainSelect, the only one the default limit applies to. */
    private boolean outermostSelect;

    /**
     * No hash producer, so predicate columns come back as collected.
     */
    public Sql92StatementDeParser(Statement statement, Sql92ExpressionDeParser expressionVisitor, DeParserConfig config) {
        this(statement, expressionVisitor, config, null);
    }

    public Sql92StatementDeParser(Statement statement, Sql92ExpressionDeParser expressionVisitor, DeParserConfig config,
                                  ColumnHashProducer columnHashProducer) {
        this.statement = statement;
        this.expressionVisitor = expressionVisitor;
        this.config = config;
        this.enabledFeatures = config.getEnabledFeatures();
        this.columnHashProducer = columnHashProducer;
        // Taking the buffer from the expression deparser, rather than creating one, makes text
        // from both visitors interleave in the order it is produced.
        this.buffer = expressionVisitor.buffer;
        // Building a second statement deparser on the same expression deparser would replace this
        // back-reference.
        expressionVisitor.statementDeParser = this;
    }

    /**
     * The dialect's rewrite of the statement before it is written; identity here.
     */
    public Statement preProcessStatement(Statement statement) {
        return statement;
    }

    /**
     * preProcessStatement is called only here, so a dialect's rewrite runs at most once per
     * successful deparse, before anything is appended.
     */
    private void deparse() {
        if (sql == null) {
            preProcessStatement(statement).accept(this);
            // Snapshot of the whole buffer, which holds only this statement's output as long as
            // the shared buffer started empty.
            sql = buffer.toString();
        }
    }

    @Override
    public String getSql() {
        deparse();
        return sql;
    }

    @Override
    public List<String> getFunctions() {
        deparse();
        // The function names are gathered by the expression deparser as a side effect of the
        // visit, which is why deparse must run first.
        return expressionVisitor.getFunctions();
    }

    /**
     * Unescaped names of the columns used in WHERE, HAVING and join conditions, hashed by the
     * ColumnHashProducer when one was given.
     */
    @Override
    public Set<String> getPredicateColumns() {
        deparse();
        // A LinkedHashSet keeps first-seen order and drops repeats. When hashing is on, two names
        // with the same hash collapse to one entry.
        Set<String> columns = new LinkedHashSet<>();
        for (String column : expressionVisitor.predicateColumns) {
            // Each name is hashed separately. For example, with columns a and b collected, the
            // result is {hash(a), hash(b)} in that order.
            columns.add(columnHashProducer == null ? column : columnHashProducer.hash(column));
        }
        return columns;
    }

    // ---------------------------------------------------------------- hooks

    /** Quote char of aliases and of other identifiers this class writes. */
    public char getQuoteChar() {
        // The backquote is also the char getTableQuoteChar falls back to.
        return '`';
    }

    public char getTableQuoteChar() {
        // A dialect that overrides only getQuoteChar gets the same char for table names and WITH
        // item names.
        return getQuoteChar();
    }

    /** When true, unquoted table names and FROM-item aliases are quoted too. */
    public boolean shouldQuoteTableNames() {
        return false;
    }

    /** "disabled" (no default row cap) or the row count applied when a query has no limit. */
    protected String getDefaultLimit() {
        // Any value other than DeParserConfig.DISABLED_LIMIT must parse as a long: visitSelect
        // runs Long.parseLong on it, so text such as "abc" throws NumberFormatException there.
        return config.getDefaultLimit();
    }

    /** The row count written when an OFFSET needs a limit or fetch count with it. */
    protected String getMaxLimit() {
        return String.valueOf(Long.MAX_VALUE);
    }

    /**
     * visitSelect calls applyTop exactly once, either before DISTINCT (true) or after it (false).
     */
    protected boolean isTopAppliedBeforeDistinct() {
        return false;
    }

    /** True: rows are limited with OFFSET ... FETCH NEXT; false: with LIMIT ... OFFSET. */
    protected boolean isUsingOffsetAndLimit() {
        return false;
    }

    /**
     * With false, an alias is separated by a single space, as in FROM t x instead of FROM t AS x.
     */
    protected boolean isUsingAsKeywordForFromItemAliases() {
        return true;
    }

    // No AST node carries a table sample; these place one for the dialects that override them.
    protected boolean appendTableSamplePreAlias() {
        return true;
    }

    protected boolean appendTableSamplePostAlias() {
        return false;
    }

    protected String tableSampleUnit() {
        return "PERCENT";
    }

    // ---------------------------------------------------------------- names

    /**
     * A select-item alias: re-quoted with getQuoteChar(); with quote_alias quoted in any case.
     */
    String aliasName(String name) {
        // The third argument forces quoting when the quote_alias feature is enabled; otherwise
        // requote decides from the name itself.
        return Sql92ExpressionDeParser.requote(name, getQuoteChar(), enabledFeatures.contains(DeParserConfig.DeParserFeature.quote_alias));
    }

    private void appendFromItemAlias(Alias alias) {
        // An Alias with a null name writes nothing, the same as having no alias.
        if (alias != null && alias.getName() != null) {
            // Quoting is forced only when shouldQuoteTableNames is true, so alias and table-name
            // quoting follow one switch.
            buffer.append(isUsingAsKeywordForFromItemAliases() ? " AS " : " ")
                    .append(Sql92ExpressionDeParser.requote(alias.getName(), getQuoteChar(), shouldQuoteTableNames()));
        }
    }

    private void appendPivotAndAlias(Pivot pivot, Alias alias) {
        // The alias comes before the pivot, giving for example t AS x PIVOT(...). The pivot is
        // written as its own toString.
        appendFromItemAlias(alias);
        if (pivot != null) {
            buffer.append(' ').append(pivot);
        }
    }

    // ---------------------------------------------------------------- statements

    @Override
    public Select visitStatement(Select select) {
        // The WITH list is written before the body, so the CTE bodies are visited while
        // outermostSelect still holds its earlier value (false for a fresh deparser). This keeps
        // the default limit away from them.
        deparseWith(select.getWithItemsList());
        // True only for a single PlainSelect body. A set operation list leaves the flag false, so
        // no member of a UNION receives the default limit.
        outermostSelect = select.getSelectBody() instanceof PlainSelect;
        select.getSelectBody().accept(this);
        return select;
    }

    /**
     * CREATE TABLE t AS SELECT ...; other CREATE TABLE forms are not supported.
     */
    @Override
    public CreateTable visitStatement(CreateTable createTable) {
        // Rejected before anything is appended, so the buffer is untouched when this throws.
        if (createTable.getSelect() == null) {
            throw unsupported("CREATE TABLE without AS SELECT");
        }
        buffer.append("CREATE TABLE ");
        // Output so far is CREATE TABLE name AS, and the hook then appends the query.
        expressionVisitor.writeTableName(createTable.getTable(), getTableQuoteChar(), shouldQuoteTableNames());
        buffer.append(" AS ");
        addMetadataColumn(createTable);
        return createTable;
    }

    /**
     * Writes the SELECT of a CREATE TABLE ... AS; dialects wrap it to add metadata columns.
     */
    protected void addMetadataColumn(CreateTable createTable) {
        // The Select is visited as a statement, so its WITH list and the default limit apply just
        // as for a stand-alone SELECT.
        createTable.getSelect().accept(this);
    }

    private static UnsupportedSqlOperationException unsupported(String what) {
        // The message takes the form "DELETE is not supported by the deparser"; the caller gets
        // the exception rather than partial SQL.
        return new UnsupportedSqlOperationException(what + " is not supported by the deparser");
    }

    @Override
    public Comment visitStatement(Comment comment) {
        // Every statement kind from here to the end of the statement section throws, except
        // ValuesStatement, which is written as its toString.
        throw unsupported("COMMENT");
    }

    @Override
    public Commit visitStatement(Commit commit) {
        throw unsupported("COMMIT");
    }

    @Override
    public Delete visitStatement(Delete delete) {
        throw unsupported("DELETE");
    }

    @Override
    public Update visitStatement(Update update) {
        throw unsupported("UPDATE");
    }

    @Override
    public Insert visitStatement(Insert insert) {
        throw unsupported("INSERT");
    }

    @Override
    public Replace visitStatement(Replace replace) {
        throw unsupported("REPLACE");
    }

    @Override
    public Drop visitStatement(Drop drop) {
        throw unsupported("DROP");
    }

    @Override
    public Truncate visitStatement(Truncate truncate) {
        throw unsupported("TRUNCATE");
    }

    @Override
    public CreateIndex visitStatement(CreateIndex createIndex) {
        throw unsupported("CREATE INDEX");
    }

    @Override
    public CreateView visitStatement(CreateView createView) {
        throw unsupported("CREATE VIEW");
    }

    @Override
    public AlterView visitStatement(AlterView alterView) {
        throw unsupported("ALTER VIEW");
    }

    @Override
    public Alter visitStatement(Alter alter) {
        throw unsupported("ALTER");
    }

    @Override
    public Statements visitStatement(Statements statements) {
        throw unsupported("A statement list");
    }

    @Override
    public Execute visitStatement(Execute execute) {
        throw unsupported("EXECUTE");
    }

    @Override
    public SetStatement visitStatement(SetStatement set) {
        throw unsupported("SET");
    }

    @Override
    public ShowStatement visitStatement(ShowStatement show) {
        throw unsupported("SHOW");
    }

    @Override
    public Merge visitStatement(Merge merge) {
        throw unsupported("MERGE");
    }

    @Override
    public Upsert visitStatement(Upsert upsert) {
        throw unsupported("UPSERT");
    }

    @Override
    public UseStatement visitStatement(UseStatement use) {
        throw unsupported("USE");
    }

    @Override
    public Block visitStatement(Block block) {
        throw unsupported("A block");
    }

    @Override
    public ValuesStatement visitStatement(ValuesStatement values) {
        // Appended via toString, so the quoting hooks and expression deparser do not touch it and
        // no functions or predicate columns are collected from it.
        buffer.append(values);
        return values;
    }

    @Override
    public DescribeStatement visitStatement(DescribeStatement describe) {
        throw unsupported("DESCRIBE");
    }

    @Override
    public ExplainStatement visitStatement(ExplainStatement explain) {
        throw unsupported("EXPLAIN");
    }

    @Override
    public CreateProjection visitStatement(CreateProjection createProjection) {
        throw unsupported("CREATE PROJECTION");
    }

    // ---------------------------------------------------------------- select bodies

    private void deparseWith(List<WithItem> withItems) {
        // A null or empty list writes nothing; otherwise the output looks like WITH a AS (...), b
        // AS (...) followed by a space before the body.
        if (withItems != null && !withItems.isEmpty()) {
            buffer.append("WITH ");
            for (int i = 0; i < withItems.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                // Resolves to the WithItem overload of visitSelect, which writes name, optional
                // columns and the bracketed query.
                visitSelect(withItems.get(i));
            }
            buffer.append(' ');
        }
    }

    /**
     * (SELECT ...), with inSubSelect set meanwhile.
     */
    void deparseSubSelect(SubSelect subSelect) {
        // Saving the old value lets sub-selects nest: after the inner one closes, the flag returns
        // to true if the outer was also a sub-select.
        boolean outer = inSubSelect;
        inSubSelect = true;
        buffer.append('(');
        // A sub-select can carry its own WITH list, written inside the opening parenthesis.
        deparseWith(subSelect.getWithItemsList());
        subSelect.getSelectBody().accept(this);
        buffer.append(')');
        inSubSelect = outer;
    }

    /**
     * SELECT [TOP] [DISTINCT] [TOP] items [INTO ...] FROM ... joins [WHERE] [START WITH/CONNECT BY]
     * [GROUP BY] [HAVING] [ORDER BY] limit/offset or offset/fetch [FETCH] [FOR UPDATE] [WAIT].
     */
    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        // The default limit applies only when the outermost select has no LIMIT, TOP or FETCH. For
        // example, with a default of "100", SELECT * FROM t is written with LIMIT 100 appended.
        if (outermostSelect && plainSelect.getLimit() == null && plainSelect.getTop() == null && plainSelect.getFetch() == null
                && !DeParserConfig.DISABLED_LIMIT.equals(getDefaultLimit())) {
            // A rebuilt copy carries the limit, and the rest of the method and its return value
            // use that copy.
            plainSelect = PlainSelect.builder(plainSelect).withLimit(Limit.limit(Long.parseLong(getDefaultLimit()))).build();
        }
        // Cleared before any item, FROM item or sub-query is visited, so nested selects never
        // receive the default limit.
        outermostSelect = false;
        // The outer alias set is saved because a nested select in the select list or FROM would
        // otherwise overwrite it.
        Set<String> outerAliases = expressionVisitor.selectAliases;
        // Until WHERE is done, the expression deparser sees no select-list aliases; they become
        // visible only for GROUP BY, HAVING and ORDER BY.
        expressionVisitor.selectAliases = Collections.emptySet();
        buffer.append("SELECT ");
        if (plainSelect.getOracleHint() != null) {
            buffer.append(plainSelect.getOracleHint()).append(' ');
        }
        if (plainSelect.getSkip() != null) {
            buffer.append(plainSelect.getSkip()).append(' ');
        }
        if (plainSelect.getFirst() != null) {
            buffer.append(plainSelect.getFirst()).append(' ');
        }
        // Only one of the two applyTop calls runs, so TOP is written once, on the side of DISTINCT
        // the dialect chooses.
        if (isTopAppliedBeforeDistinct()) {
            applyTop(plainSelect);
        }
        if (plainSelect.getDistinct() != null) {
            deparseDistinct(plainSelect.getDistinct());
        }
        if (!isTopAppliedBeforeDistinct()) {
            applyTop(plainSelect);
        }
        // Each item goes to the matching visitSelectItem overload, separated by commas.
        for (int i = 0; i < plainSelect.getSelectItems().size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            plainSelect.getSelectItems().get(i).accept(this);
        }
        if (!plainSelect.getIntoTables().isEmpty()) {
            buffer.append(" INTO ");
            for (int i = 0; i < plainSelect.getIntoTables().size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                // INTO targets use the same table quoting as FROM.
                expressionVisitor.writeTableName(plainSelect.getIntoTables().get(i), getTableQuoteChar(), shouldQuoteTableNames());
            }
        }
        if (plainSelect.getFromItem() != null) {
            buffer.append(" FROM ");
            plainSelect.getFromItem().accept(this);
        }
        // Joins follow the FROM item in list order; deparseJoin picks a comma or a space before
        // each.
        for (Join join : plainSelect.getJoins()) {
            deparseJoin(join);
        }
        if (plainSelect.getWhere() != null) {
            deparseWhere(plainSelect.getWhere());
        }
        if (plainSelect.getOracleHierarchical() != null) {
            buffer.append(' ');
            // The hierarchical clause is handed to the expression deparser with a leading space.
            plainSelect.getOracleHierarchical().accept(expressionVisitor);
        }
        // This select's own aliases replace the empty set for the clauses that may refer to them.
        expressionVisitor.selectAliases = aliases(plainSelect);
        if (plainSelect.getGroupBy() != null) {
            deparseGroupBy(plainSelect.getGroupBy());
        }
        if (plainSelect.getHaving() != null) {
            deparseHaving(plainSelect.getHaving());
        }
        deparseOrderBy(plainSelect.getOrderByElements());
        // Restored before the limit part, so an enclosing select sees its own aliases again once
        // this one finishes.
        expressionVisitor.selectAliases = outerAliases;
        if (isUsingOffsetAndLimit()) {
            appendLimitAndOffsetAsOffsetAndFetch(plainSelect);
        }
        else {
            appendLimitAndOffset(plainSelect);
            // In LIMIT style, a FETCH clause is appended as its toString after any LIMIT and
            // OFFSET.
            if (plainSelect.getFetch() != null) {
                buffer.append(' ').append(plainSelect.getFetch());
            }
        }
        if (plainSelect.getForUpdateTable() != null) {
            // Output is FOR UPDATE OF followed by the quoted table name.
            buffer.append(" FOR UPDATE OF ");
            expressionVisitor.writeTableName(plainSelect.getForUpdateTable(), getTableQuoteChar(), shouldQuoteTableNames());
        }
        if (plainSelect.getWait() != null) {
            buffer.append(' ').append(plainSelect.getWait());
        }
        if (plainSelect.getOptimizeFor() != null) {
            buffer.append(' ').append(plainSelect.getOptimizeFor());
        }
        return plainSelect;
    }

    /**
     * Only expression items with a named alias contribute, stored after JsqlUtil.unescapeName; *
     * and t.* items add nothing.
     */
    private static Set<String> aliases(PlainSelect plainSelect) {
        Set<String> aliases = new HashSet<>();
        for (SelectItem item : plainSelect.getSelectItems()) {
            if (item instanceof SelectExpressionItem) {
                Alias alias = ((SelectExpressionItem) item).getAlias();
                if (alias != null && alias.getName() != null) {
                    aliases.add(JsqlUtil.unescapeName(alias.getName()));
                }
            }
        }
        return aliases;
    }

    private void deparseDistinct(Distinct distinct) {
        // Output is DISTINCT , or DISTINCT ON (a, b)  with a trailing space, so the select items
        // can follow directly.
        buffer.append("DISTINCT ");
        List<SelectItem> onItems = distinct.getOnSelectItems();
        if (!onItems.isEmpty()) {
            buffer.append("ON (");
            for (int i = 0; i < onItems.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                // ON items are visited as select items, so any alias they carry is written too.
                onItems.get(i).accept(this);
            }
            buffer.append(") ");
        }
    }

    /**
     * Writes the statement's TOP clause, if any, followed by a space.
     */
    public void applyTop(PlainSelect plainSelect) {
        if (plainSelect.getTop() != null) {
            buffer.append("TOP ");
            // The TOP count goes through the expression deparser, so a parameter or expression is
            // written the same way as elsewhere.
            plainSelect.getTop().getExpression().accept(expressionVisitor);
            buffer.append(' ');
        }
    }

    /**
     * The join as the AST prints it, with its right item, ON condition and USING columns
     * deparsed here.
     */
    public void deparseJoin(Join join) {
        Sql92ExpressionDeParser.Holes holes = expressionVisitor.holes();
        // A copy of the join is built whose right item, ON expression and USING columns are
        // produced through holes; the original join is not changed.
        Join.Builder builder = Join.builder(join).withRightItem(holes.table(() -> join.getRightItem().accept(this)));
        if (join.getOnExpression() != null) {
            // The ON condition goes through predicate, so its columns are recorded as predicate
            // columns.
            builder.withOnExpression(holes.run(() -> predicate(join.getOnExpression())));
        }
        List<Column> usingColumns = new ArrayList<>();
        for (Column column : join.getUsingColumns()) {
            usingColumns.add(holes.expr(column));
        }
        // A simple (comma) join gets a comma separator; any other join gets a space before its
        // keyword.
        buffer.append(join.isSimple() ? ", " : " ");
        holes.write(builder.withUsingColumns(usingColumns).build());
    }

    private void predicate(Expression expression) {
        // Saved and restored rather than reset to false, so a predicate nested inside another
        // predicate leaves collection on for the rest of the outer one.
        boolean outer = expressionVisitor.collectPredicateColumns;
        expressionVisitor.collectPredicateColumns = true;
        expression.accept(expressionVisitor);
        expressionVisitor.collectPredicateColumns = outer;
    }

    public void deparseWhere(Expression where) {
        buffer.append(" WHERE ");
        predicate(where);
    }

    public void deparseGroupBy(GroupByElement groupBy) {
        buffer.append(" GROUP BY ");
        // For example, GROUP BY a with grouping sets (a) and (b) gives GROUP BY a, GROUPING SETS
        // ((a), (b)).
        expressionVisitor.writeList(groupBy.getGroupByExpressions());
        List<ExpressionList> groupingSets = groupBy.getGroupingSets();
        if (groupingSets != null && !groupingSets.isEmpty()) {
            // The comma is skipped when there are no plain expressions, giving GROUP BY GROUPING
            // SETS (...).
            if (!groupBy.getGroupByExpressions().isEmpty()) {
                buffer.append(", ");
            }
            buffer.append("GROUPING SETS (");
            for (int i = 0; i < groupingSets.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                buffer.append('(');
                expressionVisitor.writeList(groupingSets.get(i).getExpressions());
                buffer.append(')');
            }
            buffer.append(')');
        }
    }

    public void deparseHaving(Expression having) {
        buffer.append(" HAVING ");
        predicate(having);
    }

    private void deparseOrderBy(List<OrderByElement> orderBy) {
        // A null or empty list writes nothing, which both plain selects and set operation lists
        // depend on.
        if (orderBy != null && !orderBy.isEmpty()) {
            buffer.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                visit(orderBy.get(i));
            }
        }
    }

    /**
     * expression [ASC|DESC] [NULLS FIRST|LAST]
     */
    public OrderByElement visit(OrderByElement orderBy) {
        Sql92ExpressionDeParser.Holes holes = expressionVisitor.holes();
        // Only the expression is deparsed; ASC/DESC and NULLS ordering come from the copied
        // element when it is written.
        holes.write(OrderByElement.builder(orderBy).withExpression(holes.expr(orderBy.getExpression())).build());
        return orderBy;
    }

    /**
     * LIMIT and OFFSET as the select has them. An OFFSET without a limit gets getMaxLimit() as
     * its row count, since MySQL takes no OFFSET alone.
     */
    protected void appendLimitAndOffset(PlainSelect plainSelect) {
        Limit limit = plainSelect.getLimit();
        // For example, OFFSET 20 with no LIMIT is written as LIMIT 9223372036854775807 OFFSET 20
        // with the default getMaxLimit.
        if (limit == null && plainSelect.getOffset() != null) {
            limit = Limit.limit(Long.parseLong(getMaxLimit()));
        }
        if (limit != null) {
            deparseLimit(limit);
        }
        // A separate Offset is written after the limit, even if the limit carries its own offset.
        if (plainSelect.getOffset() != null) {
            deparseOffset(plainSelect.getOffset());
        }
    }

    /**
     * OFFSET n ROWS FETCH NEXT m ROWS ONLY, with n 0 and m getMaxLimit() when absent; a FETCH the
     * select has is written as it stands. Nothing when the select has no limit, offset or fetch.
     */
    protected void appendLimitAndOffsetAsOffsetAndFetch(PlainSelect plainSelect) {
        writeOffsetAndFetch(plainSelect.getLimit(), plainSelect.getOffset(), plainSelect.getFetch());
    }

    private void writeOffsetAndFetch(Limit limit, Offset offset, Fetch fetch) {
        // With none of the three present nothing is written, so a query without a row limit keeps
        // its plain form.
        if (limit == null && offset == null && fetch == null) {
            return;
        }
        buffer.append(" OFFSET ");
        // A separate Offset takes precedence over the limit's offset. For example, LIMIT 10 OFFSET
        // 5 gives OFFSET 5 ROWS FETCH NEXT 10 ROWS ONLY.
        if (offset != null) {
            writeOffsetValue(offset);
        }
        else if (limit != null && limit.getOffset() != null) {
            limit.getOffset().accept(expressionVisitor);
        }
        else {
            buffer.append('0');
        }
        // With a FETCH present, the limit's row count is not written; only the FETCH clause
        // follows ROWS.
        if (fetch != null) {
            buffer.append(" ROWS ").append(fetch);
            return;
        }
        buffer.append(" ROWS FETCH NEXT ");
        if (limit != null && limit.getRowCount() != null) {
            limit.getRowCount().accept(expressionVisitor);
        }
        else {
            buffer.append(getMaxLimit());
        }
        buffer.append(" ROWS ONLY");
    }

    /**
     * LIMIT rowCount [OFFSET offset]
     */
    public void deparseLimit(Limit limit) {
        // A limit whose row count is null writes only its OFFSET part.
        if (limit.getRowCount() != null) {
            buffer.append(" LIMIT ");
            limit.getRowCount().accept(expressionVisitor);
        }
        if (limit.getOffset() != null) {
            buffer.append(" OFFSET ");
            limit.getOffset().accept(expressionVisitor);
        }
    }

    public void deparseOffset(Offset offset) {
        buffer.append(" OFFSET ");
        writeOffsetValue(offset);
    }

    private void writeOffsetValue(Offset offset) {
        // A JDBC parameter offset is deparsed as an expression; otherwise the stored offset value
        // is appended as it stands.
        if (offset.getOffsetJdbcParameter() != null) {
            offset.getOffsetJdbcParameter().accept(expressionVisitor);
        }
        else {
            buffer.append(offset.getOffset());
        }
    }

    /**
     * Members that carry their own ORDER BY or row limit, and nested lists, are bracketed.
     */
    @Override
    public SetOperationList visitSelect(SetOperationList setOperationList) {
        List<SelectBody> selects = setOperationList.getSelects();
        for (int i = 0; i < selects.size(); i++) {
            if (i > 0) {
                buffer.append(' ');
                // Operation i-1 sits between member i-1 and member i, so a list of n selects uses
                // n-1 operations.
                setOperationList.getOperations().get(i - 1).accept(this);
                buffer.append(' ');
            }
            SelectBody body = selects.get(i);
            // For example, in SELECT a FROM t UNION (SELECT b FROM u ORDER BY b LIMIT 1), the
            // brackets keep the ORDER BY and LIMIT on the second member instead of the whole
            // union.
            boolean bracket = !(body instanceof PlainSelect) || hasOwnLimitOrOrder((PlainSelect) body);
            if (bracket) {
                buffer.append('(');
            }
            body.accept(this);
            if (bracket) {
                buffer.append(')');
            }
        }
        // ORDER BY and row limits written after the last member apply to the whole set operation.
        // No default limit is added here.
        deparseOrderBy(setOperationList.getOrderByElements());
        if (isUsingOffsetAndLimit()) {
            writeOffsetAndFetch(setOperationList.getLimit(), setOperationList.getOffset(), setOperationList.getFetch());
            return setOperationList;
        }
        if (setOperationList.getLimit() != null) {
            deparseLimit(setOperationList.getLimit());
        }
        if (setOperationList.getOffset() != null) {
            deparseOffset(setOperationList.getOffset());
        }
        if (setOperationList.getFetch() != null) {
            buffer.append(' ').append(setOperationList.getFetch());
        }
        return setOperationList;
    }

    private static boolean hasOwnLimitOrOrder(PlainSelect plainSelect) {
        // TOP counts as a row limit too, so a member using TOP is bracketed.
        return !plainSelect.getOrderByElements().isEmpty() || plainSelect.getLimit() != null || plainSelect.getOffset() != null
                || plainSelect.getFetch() != null || plainSelect.getTop() != null;
    }

    /**
     * name [(columns)] AS (select)
     */
    @Override
    public WithItem visitSelect(WithItem withItem) {
        // quoted as the table names that refer to it
        buffer.append(Sql92ExpressionDeParser.requote(withItem.getName(), getTableQuoteChar(), shouldQuoteTableNames()));
        // An optional column list, written as select items in parentheses after the name.
        List<SelectItem> columns = withItem.getWithItemList();
        if (columns != null && !columns.isEmpty()) {
            buffer.append(" (");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                columns.get(i).accept(this);
            }
            buffer.append(')');
        }
        buffer.append(" AS (");
        // The body is bracketed but visited without setting inSubSelect.
        withItem.getSelectBody().accept(this);
        buffer.append(')');
        return withItem;
    }

    @Override
    public ValuesStatement visitSelect(ValuesStatement valuesStatement) {
        // Written as its toString, bypassing the quoting hooks.
        buffer.append(valuesStatement);
        return valuesStatement;
    }

    @Override
    public UnionOp visitSetOp(UnionOp unionOp) {
        // Each set operator is written as the operator object's own text, for example including
        // any ALL or DISTINCT it carries.
        buffer.append(unionOp);
        return unionOp;
    }

    @Override
    public IntersectOp visitSetOp(IntersectOp intersectOp) {
        buffer.append(intersectOp);
        return intersectOp;
    }

    @Override
    public MinusOp visitSetOp(MinusOp minusOp) {
        buffer.append(minusOp);
        return minusOp;
    }

    @Override
    public ExceptOp visitSetOp(ExceptOp exceptOp) {
        buffer.append(exceptOp);
        return exceptOp;
    }

    // ---------------------------------------------------------------- select items

    @Override
    public AllColumns visitSelectItem(AllColumns allColumns) {
        buffer.append('*');
        return allColumns;
    }

    @Override
    public AllTableColumns visitSelectItem(AllTableColumns allTableColumns) {
        // The table qualifier is written by the expression deparser, then .* is appended.
        expressionVisitor.writeTableQualifier(allTableColumns.getTable());
        buffer.append(".*");
        return allTableColumns;
    }

    @Override
    public SelectExpressionItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        // The expression comes first, then AS and the alias re-quoted through aliasName.
        selectExpressionItem.getExpression().accept(expressionVisitor);
        Alias alias = selectExpressionItem.getAlias();
        if (alias != null && alias.getName() != null) {
            buffer.append(" AS ").append(aliasName(alias.getName()));
        }
        return selectExpressionItem;
    }

    // ---------------------------------------------------------------- from items

    @Override
    public Table visitFromItem(Table table) {
        // Order is name, alias, pivot, then any index hint, as its toString.
        expressionVisitor.writeTableName(table, getTableQuoteChar(), shouldQuoteTableNames());
        appendPivotAndAlias(table.getPivot(), table.getAlias());
        if (table.getIndexHint() != null) {
            buffer.append(' ').append(table.getIndexHint());
        }
        return table;
    }

    @Override
    public FromItem visitFromItem(SubSelect subSelect) {
        // The parentheses come from deparseSubSelect, so the alias follows the closing one, as in
        // (SELECT ...) AS x.
        deparseSubSelect(subSelect);
        appendPivotAndAlias(subSelect.getPivot(), subSelect.getAlias());
        return subSelect;
    }

    @Override
    public SubJoin visitFromItem(SubJoin subJoin) {
        // A sub-join writes its left item and joins inside one pair of parentheses, with the alias
        // after them.
        buffer.append('(');
        subJoin.getLeft().accept(this);
        for (Join join : subJoin.getJoinList()) {
            deparseJoin(join);
        }
        buffer.append(')');
        appendPivotAndAlias(subJoin.getPivot(), subJoin.getAlias());
        return subJoin;
    }

    @Override
    public LateralSubSelect visitFromItem(LateralSubSelect lateralSubSelect) {
        // LATERAL precedes the bracketed sub-select.
        buffer.append("LATERAL ");
        deparseSubSelect(lateralSubSelect.getSubSelect());
        appendPivotAndAlias(lateralSubSelect.getPivot(), lateralSubSelect.getAlias());
        return lateralSubSelect;
    }

    @Override
    public ValuesList visitFromItem(ValuesList valuesList) {
        // Written as its toString, bypassing the quoting hooks.
        buffer.append(valuesList);
        return valuesList;
    }

    @Override
    public TableFunction visitFromItem(TableFunction tableFunction) {
        // The function call is deparsed like any other expression, so its name is recorded among
        // the functions.
        tableFunction.getFunction().accept(expressionVisitor);
        appendPivotAndAlias(tableFunction.getPivot(), tableFunction.getAlias());
        return tableFunction;
    }

    @Override
    public ParenthesisFromItem visitFromItem(ParenthesisFromItem parenthesisFromItem) {
        // The inner item is visited with this visitor, so a nested table or sub-select keeps its
        // own quoting and alias.
        buffer.append('(');
        parenthesisFromItem.getFromItem().accept(this);
        buffer.append(')');
        appendPivotAndAlias(parenthesisFromItem.getPivot(), parenthesisFromItem.getAlias());
        return parenthesisFromItem;
    }

    // ---------------------------------------------------------------- items lists

    @Override
    public SubSelect visitItemsList(SubSelect subSelect) {
        // All four list kinds are forwarded to the expression deparser, so a list is written the
        // same way whichever visitor reaches it.
        return expressionVisitor.visitItemsList(subSelect);
    }

    @Override
    public ExpressionList visitItemsList(ExpressionList expressionList) {
        return expressionVisitor.visitItemsList(expressionList);
    }

    @Override
    public NamedExpressionList visitItemsList(NamedExpressionList namedExpressionList) {
        return expressionVisitor.visitItemsList(namedExpressionList);
    }

    @Override
    public MultiExpressionList visitItemsList(MultiExpressionList multiExpressionList) {
        return expressionVisitor.visitItemsList(multiExpressionList);
    }
}
