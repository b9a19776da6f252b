/*
 * Rewrites table, column and subselect aliases while walking a statement, looking up each
 * unescaped name in the map and returning rebuilt nodes for any name that has a mapping.
 * visit(SubSelect) pushes its original alias key onto a stack before visiting its contents and
 * pops it afterwards. toAlias counts how many enclosing subselects already hold the same key and
 * appends that count to the mapped name.
 */
package net.sf.jsqlparser.util.visitor.mutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/// Visitor which transforms all aliases in Column Definitions and Table Definitions to the alias given in the map
///
/// A subselect which reuses an alias that is already in use by an enclosing subselect gets the
/// mapped alias suffixed with "_" and its nesting count.
public class AliasReplacementVisitor extends BaseMutableVisitor {
    private final Map<String,String> aliasMap;
    /**
     * Unescaped keys of the mapped subselects currently being visited, innermost last, so removing
     * the last element undoes the most recent push.
     */
    private final List<String> usedAliasStack = new ArrayList<>();

    public AliasReplacementVisitor(final Map<String, String> aliasMap) {
        super();
        this.aliasMap = aliasMap;
    }

    @Override
    public Column visit(final Column column) {
        final Table table = column.getTable();
        if (table != null && table.getName() != null) {
            // The column's table qualifier is looked up, and a qualifier with no mapping leaves
            // the column unchanged.
            final String alias = toAlias(table.getName());
            if (alias != null) {
                return Column.builder(column)
                        .withTable(Table.table(alias))
                        .build();
            }
        }
        return column;
    }

    @Override
    public Table visit(final Table table) {
        final String origAlias = table.getAlias() != null ? table.getAlias().getName() : null;
        // A table that has an alias is keyed by that alias, otherwise by its name; table T aliased
        // a is looked up under "a".
        final String tableOrAlias = origAlias != null ? origAlias : table.getName();
        final String alias = toAlias(tableOrAlias);
        if (alias != null) {
            return Table.builder(table).withAlias(Alias.alias(alias)).build();
        }
        return table;
    }

    @Override
    public SubSelect visit(final SubSelect subSelect) {
        boolean usedAlias = false;
        SubSelect sub = subSelect;

        if(sub.getAlias() != null && sub.getAlias().getName() != null) {
            final String  aliasKey = sub.getAlias().getName();
            final String alias = toAlias(aliasKey);
            if(alias != null) {
                // Pushed after toAlias, so a subselect's own alias does not count against itself;
                // only nested reuse of the key gets a suffix.
                usedAlias = usedAliasStack.add(JsqlUtil.unescapeName(aliasKey));
                sub = SubSelect.builder(sub).withAlias(Alias.alias(alias)).build();
            }
        }
        sub = super.visit(sub);
        if(usedAlias) {
            // Popped after the contents are visited, so sibling subselects do not see this key.
            usedAliasStack.remove(usedAliasStack.size()-1);
        }
        return sub;
    }

    private String toAlias(final String aliasKey) {
        String alias = aliasMap.get(JsqlUtil.unescapeName(aliasKey));
        if(alias != null) {
            // With the map {s -> x} and the stack [s, s], the result is "x_2".
            final long nestCountForAliasKey = nestCountForAliasKey(JsqlUtil.unescapeName(aliasKey));
            if (nestCountForAliasKey > 0) {
                alias = alias + "_" + nestCountForAliasKey;
            }
        }
        return alias;
    }

    private long nestCountForAliasKey(final String aliasKey) {
        return usedAliasStack.stream().filter(k -> k.equals(aliasKey)).count();
    }
}
