package net.sf.jsqlparser.util.deparser.domo;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable settings of a deparse: the maps that turn a datasource id into a table name, the
 * default row limit and the enabled features. Every with* method returns a changed copy.
 */
public class DeParserConfig {

    public enum DeParserFeature {
        /** Resolve a datasource id to [database.][schema.]table instead of the table alone. */
        full_table_resolution,
        /** Quote unquoted select-item aliases, so result column names keep their case. */
        quote_alias,
        /** SQL Server: prefix string literals holding non-ASCII characters with N. */
        use_nvarchar_on_strings
    }

    /** The default limit value that means no default row cap. */
    public static final String DISABLED_LIMIT = "disabled";

    private final String defaultLimit;
    private final Map<String, Map<String, String>> tableToColumnNameMap;
    private final Map<String, String> datasourceToTableMap;
    private final Map<String, String> datasourceToSchemaMap;
    private final Map<String, String> datasourceToDatabaseMap;
    private final Set<DeParserFeature> enabledFeatures;

    private DeParserConfig(String defaultLimit, Map<String, Map<String, String>> tableToColumnNameMap,
                           Map<String, String> datasourceToTableMap, Map<String, String> datasourceToSchemaMap,
                           Map<String, String> datasourceToDatabaseMap, Set<DeParserFeature> enabledFeatures) {
        this.defaultLimit = defaultLimit == null ? DISABLED_LIMIT : defaultLimit;
        this.tableToColumnNameMap = copy(tableToColumnNameMap);
        this.datasourceToTableMap = copy(datasourceToTableMap);
        this.datasourceToSchemaMap = copy(datasourceToSchemaMap);
        this.datasourceToDatabaseMap = copy(datasourceToDatabaseMap);
        this.enabledFeatures = Collections.unmodifiableSet(enabledFeatures);
    }

    /**
     * @param defaultLimit         row cap applied when a query has none; null means "disabled"
     * @param tableToColumnNameMap lower-case table name or alias to (lower-case column name to
     *                             the name written)
     * @param datasourceToTableMap datasource id to table name
     */
    public static DeParserConfig create(String defaultLimit, Map<String, Map<String, String>> tableToColumnNameMap,
                                        Map<String, String> datasourceToTableMap) {
        return new DeParserConfig(defaultLimit, tableToColumnNameMap, datasourceToTableMap, null, null,
                EnumSet.noneOf(DeParserFeature.class));
    }

    public DeParserConfig withdatasourceToSchemaMap(Map<String, String> datasourceToSchemaMap) {
        return new DeParserConfig(defaultLimit, tableToColumnNameMap, datasourceToTableMap, datasourceToSchemaMap,
                datasourceToDatabaseMap, enabledFeatures);
    }

    public DeParserConfig withdatasourceToDatabaseMap(Map<String, String> datasourceToDatabaseMap) {
        return new DeParserConfig(defaultLimit, tableToColumnNameMap, datasourceToTableMap, datasourceToSchemaMap,
                datasourceToDatabaseMap, enabledFeatures);
    }

    /**
     * Adds the features to those already enabled.
     */
    public DeParserConfig withEnabledFeatures(DeParserFeature[] features) {
        Set<DeParserFeature> union = Sets.newEnumSet(enabledFeatures, DeParserFeature.class);
        union.addAll(Arrays.asList(features));
        return new DeParserConfig(defaultLimit, tableToColumnNameMap, datasourceToTableMap, datasourceToSchemaMap,
                datasourceToDatabaseMap, union);
    }

    public String getDefaultLimit() {
        return defaultLimit;
    }

    public Map<String, Map<String, String>> getTableToColumnNameMap() {
        return tableToColumnNameMap;
    }

    public Map<String, String> getDatasourceToTableMap() {
        return datasourceToTableMap;
    }

    public Map<String, String> getDatasourceToSchemaMap() {
        return datasourceToSchemaMap;
    }

    public Map<String, String> getDatasourceToDatabaseMap() {
        return datasourceToDatabaseMap;
    }

    public Set<DeParserFeature> getEnabledFeatures() {
        return enabledFeatures;
    }

    private static <V> Map<String, V> copy(Map<String, V> map) {
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(map));
    }
}
