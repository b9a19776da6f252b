/*
 * Builds a quoted, dot-separated table name and leaves out a catalog or schema that is null or
 * empty; for example, catalog "", schema s, table t and quote ` give `s`.`t`.
 */
package com.selsavan.federated.agent.util;

public class TableNameGenerator
{
    public static String generate(
        String catalog,
        String schema,
        String table,
        String quoteChar)
    {
        StringBuilder builder = new StringBuilder();

        if (catalog != null && !catalog.isEmpty()) {
            builder.append(quoteChar)
                .append(catalog)
                .append(quoteChar)
                .append(".");
        }
        if (schema != null && !schema.isEmpty()) {
            builder.append(quoteChar)
                .append(schema)
                .append(quoteChar)
                .append(".");
        }
        builder.append(quoteChar)
            .append(table)
            .append(quoteChar);

        return builder.toString();
    }
}
