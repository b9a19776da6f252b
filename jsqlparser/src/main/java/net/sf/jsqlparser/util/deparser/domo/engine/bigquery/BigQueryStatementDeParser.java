/*
 * Builds a BigQuery translator for one parsed statement and returns its SQL. The constructor turns
 * every datasource key of the configuration into a Table, taking its database, schema and table
 * names from the three datasource maps and giving it a generated alias. getSql runs the
 * translation on its first call and caches the rendered string. getFunctions reads the function
 * list held by the same translator.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.bigquery;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.StatementDeParser;

public class BigQueryStatementDeParser implements StatementDeParser {
    private final DeParserConfig config;
    private String sql;
    private BigQueryStatementTranslator bigQueryStatementTranslator;

    public BigQueryStatementDeParser(Statement statement, DeParserConfig config) {
        this.config = config;

        // Alias numbering starts at T1 and follows the stream order of the key set, so which
        // datasource gets T1 depends on that map's iteration order.
        AtomicInteger counter = new AtomicInteger(1);
        Map<String, Table> tableMap = config.getDatasourceToTableMap().keySet().stream()
                .collect(
                        Collectors.toMap(
                                ds -> ds,
                                ds -> {
                                    // Map.get returns null for a datasource missing from the
                                    // database or schema map, and that null is passed on as the
                                    // name.
                                    Table datasourceTable = Table.builder()
                                            .with(
                                                    Database.builder().withDatabaseName(config.getDatasourceToDatabaseMap().get(ds)).build(),
                                                    config.getDatasourceToSchemaMap().get(ds),
                                                    config.getDatasourceToTableMap().get(ds))
                                            .withAlias(Alias.alias("T" + counter.getAndIncrement()))
                                            .build();
                                    return datasourceTable;
                                }
                        )
                );

        bigQueryStatementTranslator = new BigQueryStatementTranslator(statement, tableMap);
    }

    @Override
    public Set<String> getPredicateColumns() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public List<String> getFunctions() {
        return bigQueryStatementTranslator.getFunctions();
    }

    @Override
    public String getSql() {
        // The statement is translated only once; later calls return the cached string even if the
        // translator's state changes.
        if (sql == null) {
            sql = bigQueryStatementTranslator.translateStatement().toString();
        }

        return sql;
    }
}
