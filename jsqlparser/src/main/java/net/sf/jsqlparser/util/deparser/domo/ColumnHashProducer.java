package net.sf.jsqlparser.util.deparser.domo;

/**
 * Turns a predicate column name into the form reported by getPredicateColumns.
 */
@FunctionalInterface
public interface ColumnHashProducer {
    String hash(String columnName);
}
