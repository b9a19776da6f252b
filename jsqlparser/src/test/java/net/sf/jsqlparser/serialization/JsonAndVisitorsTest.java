/*
 * Builds one select by hand, matching the SQL in its Javadoc, and checks it from two sides. A
 * Jackson write and read with JsqlSerializerModule must give an equal object that prints the same
 * SQL. TablesNamesFinder and AliasNameCollectorVisitor must report its tables and its select-item
 * aliases.
 */
package net.sf.jsqlparser.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.serialization.module.JsqlSerializerModule;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.visitor.immutable.AliasNameCollectorVisitor;
import net.sf.jsqlparser.util.visitor.immutable.TablesNamesFinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JsonAndVisitorsTest {

    /**
     * SELECT o.id, CASE WHEN o.qty > 10 THEN 'big' ELSE 'small' END AS size, UPPER(c.name) AS `cname`
     * FROM sales.orders AS o LEFT JOIN customers AS c ON o.cust = c.id
     * JOIN (SELECT id FROM regions) AS r ON c.region = r.id
     */
    private static Select select() {
        // with("sales", "orders") gives the two-part name that TablesNamesFinder later reports as
        // sales.orders.
        Table orders = Table.builder().with("sales", "orders").withAlias(Alias.alias("o")).build();
        Table customers = Table.builder().withName("customers").withAlias(Alias.alias("c")).build();
        // These alias-only tables serve just as column qualifiers, so columns print as o.qty or
        // c.name rather than with the full table name.
        Table o = Table.table("o");
        Table c = Table.table("c");
        PlainSelect regions = PlainSelect.builder().addSelectItem(Column.column("id")).withFromItem(Table.table("regions")).build();
        SubSelect sub = SubSelect.builder().withSelectBody(regions).withAlias(Alias.alias("r")).build();
        // A null first argument gives a CASE with no operand, so each WHEN holds a full condition,
        // and the second argument becomes the ELSE branch.
        CaseExpression size = CaseExpression.caseWhen(null, StringValue.string("small"),
                WhenClause.when(GreaterThan.greaterThan(Column.column(o, "qty"), LongValue.longValue(10)), StringValue.string("big")));
        PlainSelect body = PlainSelect.builder()
                .withSelectItems(Arrays.asList(SelectExpressionItem.selectItem(Column.column(o, "id"), (Alias) null),
                        SelectExpressionItem.selectItem(size, "size"),
                        SelectExpressionItem.selectItem(Function.function("UPPER", Column.column(c, "name")), "`cname`")))
                .withFromItem(orders)
                .withJoins(Arrays.asList(
                        Join.builder().withLeft(true).withRightItem(customers)
                                .withOnExpression(EqualsTo.equalsTo(Column.column(o, "cust"), Column.column(c, "id"))).build(),
                        Join.builder().withRightItem(sub)
                                .withOnExpression(EqualsTo.equalsTo(Column.column(c, "region"), Column.column(Table.table("r"), "id"))).build()))
                .build();
        return Select.builder().withSelectBody(body).build();
    }

    @Test
    void selectReadsBackEqualFromJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper().registerModule(new JsqlSerializerModule());
        Select select = select();

        String json = mapper.writeValueAsString(select);
        Select back = mapper.readValue(json, Select.class);

        // The @type marker shows that polymorphic members are written with their concrete class
        // name, which is what lets readValue rebuild the SubSelect as a join item.
        assertTrue(json.contains("\"@type\":\"SubSelect\""), json);
        // Object equality and identical printed SQL are both required, so a field lost in JSON
        // fails even if it would not change the text.
        assertEquals(select, back);
        assertEquals(select.toString(), back.toString());
    }

    @Test
    void visitorsCollectTablesAndAliases() {
        Select select = select();

        // The expected order follows the FROM table, then the joined table, then the table inside
        // the subquery; the qualifiers o, c and r are not listed.
        assertEquals(Arrays.asList("sales.orders", "customers", "regions"), new TablesNamesFinder().getTableList(select));
        AliasNameCollectorVisitor aliases = new AliasNameCollectorVisitor();
        select.acceptJsqlVisitor(aliases);
        // Only select-item aliases are collected, not table or subquery aliases, and the backticks
        // given to cname are gone.
        assertEquals(Set.of("size", "cname"), aliases.getAliases());
    }
}
