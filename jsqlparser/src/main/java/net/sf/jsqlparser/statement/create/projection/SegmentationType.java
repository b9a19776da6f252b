package net.sf.jsqlparser.statement.create.projection;

/**
 * Where a projection's rows go; toString gives the SQL words.
 */
public enum SegmentationType {
    ALL_NODES("ALL NODES"),
    NODES("NODES"),
    NODE("NODE");

    private final String sql;

    SegmentationType(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
