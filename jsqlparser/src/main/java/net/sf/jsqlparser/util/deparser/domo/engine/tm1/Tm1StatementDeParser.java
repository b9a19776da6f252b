/*
 * Turns a parsed SQL SELECT into MDX: the SQL-92 base deparser walks the tree while these
 * overrides record what they meet into an MdxStatementMetadata, and getSql renders MDX from that
 * record instead of returning the deparsed text. The same metadata object is handed to the
 * Tm1ExpressionDeParser, so both visitors write into one shared state. preProcessStatement must
 * run first because it creates that object; the overrides that use it would dereference null
 * otherwise. The WHERE, GROUP BY, HAVING and LIMIT/OFFSET overrides set flags on the shared
 * metadata around the base call, and ORDER BY pushes and pops the element, marking which clause
 * the walk is in. Statement, select-body, from-item and item-list kinds without a translation
 * throw a RuntimeException naming the type.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

import com.selsavan.datashared.mdx.model.CubeSchema;
import com.selsavan.datashared.mdx.model.MdxContext;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Block;
import net.sf.jsqlparser.statement.Commit;
import net.sf.jsqlparser.statement.DescribeStatement;
import net.sf.jsqlparser.statement.ExplainStatement;
import net.sf.jsqlparser.statement.SetStatement;
import net.sf.jsqlparser.statement.ShowStatement;
import net.sf.jsqlparser.statement.Statement;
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
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.values.ValuesStatement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;

public class Tm1StatementDeParser extends Sql92StatementDeParser {
    /**
     * Created afresh by preProcessStatement and cleared by the Select visit in some cases; it
     * stays null until preProcessStatement is first called.
     */
    private MdxStatementMetadata mdxStatementMetadata;
    private final CubeSchema cubeSchema;
    private final MdxContext mdxContext;
    /**
     * Counts Select statement visits over the whole life of the instance and is never reset, so
     * only the very first visit skips the metadata reset.
     */
    private int selectVisitCount = 0;

    /**
     * Builds the expression deparser from the same config and cube schema and hands it to the base
     * class; the casts to Tm1ExpressionDeParser elsewhere in this class expect to find that object
     * in expressionVisitor.
     */
    public Tm1StatementDeParser(Statement statement, DeParserConfig config, CubeSchema cubeSchema, MdxContext mdxContext) {
        super(statement, new Tm1ExpressionDeParser(config, cubeSchema), config);
        // Kept for getSql, whereas the select-item overrides read the schema back through
        // getCubeSchema.
        this.cubeSchema = cubeSchema;
        this.mdxContext = mdxContext;
    }

    @Override
    public Statement preProcessStatement(Statement statement) {
        // A new object for each preprocessed statement, so metadata recorded for an earlier
        // statement does not carry into this one.
        mdxStatementMetadata = new MdxStatementMetadata();

        // Get the expressionVisitor, and pass it a reference to the mdxStatementMetadata object.
        ((Tm1ExpressionDeParser)expressionVisitor).setMdxStatementMetadata(mdxStatementMetadata);

        // Delegates only after the expression deparser already holds the new metadata, so whatever
        // the base class does next sees it.
        return super.preProcessStatement(statement);
    }

    /**
     * Reads the schema held by the expression deparser rather than the cubeSchema field; the star
     * and expression select-item overrides pass it to the metadata.
     */
    private CubeSchema getCubeSchema() {
        return ((Tm1ExpressionDeParser)expressionVisitor).getCubeSchema();
    }

    /**
     * Statement kinds with no MDX translation throw a RuntimeException naming the type and never
     * reach the base deparser; the same pattern recurs below for select bodies, from items, item
     * lists and joins.
     */
    @Override
    public Comment visitStatement(Comment commentStatement) {
        throw new RuntimeException("Comment is not implemented yet");
    }

    @Override
    public Commit visitStatement(Commit commitStatement) {
        throw new RuntimeException("Commit is not implemented yet");
    }

    @Override
    public Delete visitStatement(Delete deleteStatement) {
        throw new RuntimeException("Delete is not implemented yet");
    }

    @Override
    public Update visitStatement(Update updateStatement) {
        throw new RuntimeException("Update is not implemented yet");
    }

    @Override
    public Insert visitStatement(Insert insertStatement) {
        throw new RuntimeException("Insert is not implemented yet");
    }

    @Override
    public Replace visitStatement(Replace replaceStatement) {
        throw new RuntimeException("Replace is not implemented yet");
    }

    @Override
    public Drop visitStatement(Drop dropStatement) {
        throw new RuntimeException("Drop is not implemented yet");
    }

    @Override
    public Truncate visitStatement(Truncate truncateStatement) {
        throw new RuntimeException("Truncate is not implemented yet");
    }

    @Override
    public CreateIndex visitStatement(CreateIndex createIndex) {
        throw new RuntimeException("CreateIndex is not implemented yet");
    }

    @Override
    public CreateTable visitStatement(CreateTable createTable) {
        throw new RuntimeException("CreateTable is not implemented yet");
    }

    @Override
    public CreateView visitStatement(CreateView createView) {
        throw new RuntimeException("CreateView is not implemented yet");
    }

    @Override
    public AlterView visitStatement(AlterView alterView) {
        throw new RuntimeException("AlterView is not implemented yet");
    }

    @Override
    public Alter visitStatement(Alter alter) {
        throw new RuntimeException("Alter is not implemented yet");
    }

    @Override
    public Statements visitStatement(Statements stmts) {
        throw new RuntimeException("Statements is not implemented yet");
    }

    @Override
    public Execute visitStatement(Execute execute) {
        throw new RuntimeException("Execute is not implemented yet");
    }

    @Override
    public SetStatement visitStatement(SetStatement set) {
        throw new RuntimeException("SetStatement is not implemented yet");
    }

    @Override
    public ShowStatement visitStatement(ShowStatement show) {
        throw new RuntimeException("ShowStatement is not implemented yet");
    }

    @Override
    public Merge visitStatement(Merge merge) {
        throw new RuntimeException("Merge is not implemented yet");
    }

    /**
     * An empty buffer means no text has been deparsed into this instance yet, so a non-first visit
     * with an empty buffer is treated as a new top-level Select that reuses the instance. For
     * example, the first visit sees count 0, skips the reset and leaves count 1, while a later
     * visit with an empty buffer sees count 1 and resets. A Select visited while text is already
     * buffered keeps adding to the current metadata.
     */
    @Override
    public Select visitStatement(Select select) {
        // Reset mdxStatementMetadata if there's no content in `buffer`, but it's not the first visit.
        if (buffer.length() == 0 && selectVisitCount > 0) {
            mdxStatementMetadata.reset();
        }

        selectVisitCount++;

        return super.visitStatement(select);
    }

    @Override
    public Upsert visitStatement(Upsert upsert) {
        throw new RuntimeException("Upsert is not implemented yet");
    }

    @Override
    public UseStatement visitStatement(UseStatement use) {
        throw new RuntimeException("UseStatement is not implemented yet");
    }

    @Override
    public Block visitStatement(Block block) {
        throw new RuntimeException("Block is not implemented yet");
    }

    @Override
    public ValuesStatement visitStatement(ValuesStatement values) {
        throw new RuntimeException("ValuesStatement is not implemented yet");
    }

    @Override
    public DescribeStatement visitStatement(DescribeStatement describe) {
        throw new RuntimeException("DescribeStatement is not implemented yet");
    }

    @Override
    public ExplainStatement visitStatement(ExplainStatement explainStatement) {
        throw new RuntimeException("ExplainStatement is not implemented yet");
    }

    @Override
    public CreateProjection visitStatement(CreateProjection createProjection) {
        throw new RuntimeException("CreateProjection is not implemented yet");
    }

    /**
     * Plain SELECT bodies are the one select form passed to the base deparser; set operations,
     * WITH items and VALUES bodies throw.
     */
    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        return super.visitSelect(plainSelect);
    }

    @Override
    public SetOperationList visitSelect(SetOperationList setOpList) {
        throw new RuntimeException("SetOperationList is not implemented yet");
    }

    @Override
    public WithItem visitSelect(WithItem withItem) {
        throw new RuntimeException("WithItem is not implemented yet");
    }

    @Override
    public ValuesStatement visitSelect(ValuesStatement valuesStatement) {
        throw new RuntimeException("ValuesStatement is not implemented yet");
    }

    @Override
    public AllColumns visitSelectItem(AllColumns allColumns) {
        // Records a star selection, passing the cube schema, before the base class writes the
        // asterisk.
        mdxStatementMetadata.addStarSelect(getCubeSchema());
        return super.visitSelectItem(allColumns);
    }

    @Override
    public AllTableColumns visitSelectItem(AllTableColumns allTableColumns) {
        throw new RuntimeException("AllTableColumns is not implemented yet");
    }

    @Override
    public SelectExpressionItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        // Bracketing the base walk with start and finish marks the span in which the expression
        // deparser visits this item's expression; finishing then receives the cube schema and the
        // item's alias, if there is one.
        mdxStatementMetadata.startProcessingSelect();
        SelectExpressionItem selectExpressionItemToReturn = super.visitSelectItem(selectExpressionItem);
        mdxStatementMetadata.finishProcessingSelect(getCubeSchema(), selectExpressionItem.getAlias());
        return selectExpressionItemToReturn;
    }

    /**
     * Single tables and subselects in FROM go straight to the base deparser; every other FROM form
     * below throws.
     */
    @Override
    public Table visitFromItem(Table table) {
        return super.visitFromItem(table);
    }

    @Override
    public FromItem visitFromItem(SubSelect subSelect) {
        return super.visitFromItem(subSelect);
    }

    @Override
    public SubJoin visitFromItem(SubJoin subjoin) {
        throw new RuntimeException("SubJoin is not implemented yet");
    }

    @Override
    public LateralSubSelect visitFromItem(LateralSubSelect lateralSubSelect) {
        throw new RuntimeException("LateralSubSelect is not implemented yet");
    }

    @Override
    public ValuesList visitFromItem(ValuesList valuesList) {
        // This is a list of values as part of a FROM clause, e.g. `SELECT * FROM (VALUES (1, 2), (3, 4), (5, 6)) AS t (a, b)`
        // Depart from the common pattern and do NOT call the super method.
        throw new RuntimeException("ValuesList is not implemented yet");
    }

    @Override
    public TableFunction visitFromItem(TableFunction tableFunction) {
        throw new RuntimeException("TableFunction is not implemented yet");
    }

    @Override
    public ParenthesisFromItem visitFromItem(ParenthesisFromItem parenthesisFromItem) {
        throw new RuntimeException("ParenthesisFromItem is not implemented yet");
    }

    /**
     * All four item-list forms throw rather than deparse.
     */
    @Override
    public SubSelect visitItemsList(SubSelect subSelect) {
        throw new RuntimeException("SubSelect is not implemented yet");
    }

    @Override
    public ExpressionList visitItemsList(ExpressionList expressionList) {
        throw new RuntimeException("ExpressionList is not implemented yet");
    }

    @Override
    public NamedExpressionList visitItemsList(NamedExpressionList namedExpressionList) {
        throw new RuntimeException("NamedExpressionList is not implemented yet");
    }

    @Override
    public MultiExpressionList visitItemsList(MultiExpressionList multiExprList) {
        throw new RuntimeException("MultiExpressionList is not implemented yet");
    }

    /**
     * Every join handed to this hook aborts deparsing.
     */
    @Override
    public void deparseJoin(Join join) {
        throw new RuntimeException("Join is not implemented yet");
    }

    @Override
    public void deparseWhere(Expression whereExpression) {
        // The flag is set only while the base class deparses the WHERE expression, so code reading
        // the shared metadata during that walk can tell it is inside WHERE; GROUP BY, HAVING and
        // LIMIT/OFFSET use the same bracket.
        mdxStatementMetadata.setInWhere(true);
        super.deparseWhere(whereExpression);
        mdxStatementMetadata.setInWhere(false);
    }

    @Override
    public void deparseGroupBy(GroupByElement groupByElement) {
        mdxStatementMetadata.setInGroupBy(true);
        super.deparseGroupBy(groupByElement);
        mdxStatementMetadata.setInGroupBy(false);
    }

    @Override
    public void deparseHaving(Expression havingExpression) {
        mdxStatementMetadata.setInHaving(true);
        super.deparseHaving(havingExpression);
        mdxStatementMetadata.setInHaving(false);
    }

    @Override
    public OrderByElement visit(OrderByElement orderBy) {
        // Call metadata to handle some common setup.
        mdxStatementMetadata.pushOrderBy(orderBy);

        // Walk the tree.
        OrderByElement visitedOrderBy = super.visit(orderBy);

        // Call some tear down steps.
        mdxStatementMetadata.orderByItemPostProcessing();
        // Post-processing runs before the pop, so the element pushed above is still current when
        // it runs.
        mdxStatementMetadata.popOrderBy();

        return visitedOrderBy;
    }

    @Override
    public void deparseLimit(Limit limit) {
        mdxStatementMetadata.setInLimitOffset(true);

        // If limit.getRowCount() is empty or zero, set the limit to a jumbo number.
        if (limit.getRowCount() == null || !(limit.getRowCount() instanceof LongValue) || (((LongValue) limit.getRowCount()).getValue() <= 0)) {
            // Also taken when the row count is not a LongValue literal, such as a parameter
            // placeholder; LIMIT 0 therefore stores this same large constant instead of limiting
            // to nothing.
            mdxStatementMetadata.setLimit("989898989898");
        }
        else {
            // The literal's own text is stored, e.g. LIMIT 10 gives "10".
            mdxStatementMetadata.setLimit(((LongValue) limit.getRowCount()).getStringValue());
        }

        // If limit.getOffset() is empty or zero, set the offset to zero.
        if (limit.getOffset() == null || !(limit.getOffset() instanceof LongValue) || (((LongValue) limit.getOffset()).getValue() <= 0)) {
            // Non-literal or non-positive offsets store "0"; e.g. LIMIT 10 OFFSET 5 records limit
            // "10" and offset "5", while LIMIT 10 OFFSET 0 records offset "0".
            mdxStatementMetadata.setOffset("0");
        }
        else {
            mdxStatementMetadata.setOffset(((LongValue) limit.getOffset()).getStringValue());
        }

        super.deparseLimit(limit);

        mdxStatementMetadata.setInLimitOffset(false);
    }

    @Override
    public void deparseOffset(Offset offset) {
        mdxStatementMetadata.setInLimitOffset(true);

        // SQL such as `SELECT * FROM foo OFFSET 5` does not make sense in a cube context, but is a valid SQLParser tree.
        // Assume a jumbo `limit`, so the offset takes effect.
        if (offset.getOffset() > 0) {
            // A zero offset records nothing here and leaves whatever offset is already stored;
            // OFFSET 5 stores "5".
            mdxStatementMetadata.setOffset(String.valueOf(offset.getOffset()));
        }
        // The limit is filled in only when none is recorded, so a limit already stored by
        // deparseLimit survives; OFFSET 5 on its own ends with the large constant as limit and "5"
        // as offset.
        if (mdxStatementMetadata.getLimit() == null) {
            mdxStatementMetadata.setLimit("989898989898");
        }

        super.deparseOffset(offset);

        mdxStatementMetadata.setInLimitOffset(false);
    }

    /**
     * Rebuilt from the metadata on every call, so preProcessStatement must have run; it uses the
     * cubeSchema field and the MdxContext given to the constructor.
     */
    @Override
    public String getSql() {
        // Return the MDX built from the collected metadata instead of the SQL buffer.
        return mdxStatementMetadata.toMdx(cubeSchema, mdxContext);
    }

    /**
     * Reads from the current metadata, so it reflects the most recently deparsed statement; the
     * returned object pairs each MDX column with the SQL column at the same position.
     */
    public PostProcessingMetadata getPostProcessingMetadata() {
        return mdxStatementMetadata.getPostProcessingMetadata();
    }
}
