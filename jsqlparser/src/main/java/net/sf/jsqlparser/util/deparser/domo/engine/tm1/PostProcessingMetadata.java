package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

// It is a DTO class containing information required for post-processing.
// Specifically, it includes a list of hierarchies for TM1 Entity columns, and the SQL columns they map to.
public class PostProcessingMetadata  {
    private final List<String> sqlColumns;
    private final List<String> mdxColumns;

    // Constructor requires two lists of equal size as arguments.
    public PostProcessingMetadata(
            List<String> sqlColumns,
            List<String> mdxColumns)
    {
        // The sizes are checked only here. The lists are stored as given, so changing either one
        // later can break the index pairing.
        if (sqlColumns.size() != mdxColumns.size()) {
            throw new IllegalArgumentException("SQL and MDX columns must have the same cardinality.");
        }
        this.sqlColumns = sqlColumns;
        this.mdxColumns = mdxColumns;
    }

    public List<String> getSqlColumns() {
        return sqlColumns;
    }

    public List<String> getMdxColumns() {
        return mdxColumns;
    }

    /**
     * Pairs entries by index, MDX first. For example, mdx [a, b] and sql [x, y] give (a, x), (b,
     * y). Map.entry rejects nulls, so a null element throws here.
     */
    public List<Map.Entry<String, String>> getMdxToSqlColumnEntries() {
        return IntStream.range(0, sqlColumns.size())
                .mapToObj(i -> Map.entry(mdxColumns.get(i), sqlColumns.get(i)))
                .collect(Collectors.toList());
    }
}
