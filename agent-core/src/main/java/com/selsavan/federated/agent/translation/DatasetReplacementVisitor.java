package com.selsavan.federated.agent.translation;

import com.selsavan.federated.agent.model.QueryTable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * Simple Mutable Visitor that will walk through the Table and Column expressions and replace them with
 * the appropriate Dataset information if present. If not present, it will be left unmodified.
 */
public class DatasetReplacementVisitor extends BaseMutableVisitor {

    /**
     * Maps from the datasource id to the QueryTable; table names are unescaped before the lookup.
     */
    private Map<String,QueryTable> queryTableMap = new HashMap<>();

    /**
     * Wraps one table in a list, so it is keyed by its datasource id like any other.
     */
    public DatasetReplacementVisitor(String datasourceId, String catalogName, String schemaName, String tableName) {
        this(Collections.singletonList(new QueryTable(datasourceId, catalogName, schemaName, tableName)));
    }

    /**
     * Keys are datasource ids; if two tables share an id, the later one wins.
     */
    public DatasetReplacementVisitor(List<QueryTable> queryTables) {
        for(QueryTable queryTable: queryTables) {
            queryTableMap.put(queryTable.getDataSourceId(), queryTable);
        }
    }

    @Override
    public Table visit(Table table) {
        // The query names a dataset by its datasource id. Unescaping lets quoted and unquoted
        // forms of the id find the same entry.
        String unescapedTableName = JsqlUtil.unescapeName(table.getName());
        QueryTable queryTable = queryTableMap.get(unescapedTableName);
        Table.Builder builder = Table.builder(table);
        if (queryTable != null) {
            String catalogName = queryTable.getCatalog();
            String schemaName = queryTable.getSchema();
            String tableName = queryTable.getTable();

            // A catalog without a schema is used as the schema name
            if ((catalogName != null) && !catalogName.isEmpty() 
                 && (schemaName == null || schemaName.isEmpty())) {
                // The catalog goes in as given, without backticks, and no database part is set.
                builder.withSchemaName(catalogName);
            } else {
                if ((catalogName != null) && !catalogName.isEmpty()) {
                    builder.with(Database.database(surroundWithBackticks(catalogName)), 
                                 surroundWithBackticks(schemaName),
                                 surroundWithBackticks(tableName));
                } else {
                    builder.with(schemaName == null ? "" : surroundWithBackticks(schemaName),
                                 surroundWithBackticks(tableName));
                }
                if ((schemaName != null) && !schemaName.isEmpty()) {
                    builder.withSchemaName(surroundWithBackticks(schemaName));
                }
            }
            builder.withName(surroundWithBackticks(tableName));
        }
        // Tables with no matching entry are rebuilt from the original unchanged.
        return builder.build();
    }

    // TODO: This may not be careful enough about correctly distinguishing between table names, field names, and field aliases
    @Override
    public Column visit(Column column) {
        Column.Builder builder = Column.builder(column);
        // A qualified column gets the same table replacement as a FROM table. Unqualified columns
        // are left as they are.
        if(column.getTable() != null) {
            builder.withTable(visit(column.getTable()));
        }
        return builder.build();
    }

    private String surroundWithBackticks(String data) {
        // Empty stays empty so no bare "``" is produced. Data must not be null.
        if (data.isEmpty()) {
            return "";
        }
        return String.format("`%s`", data);
    }
}
