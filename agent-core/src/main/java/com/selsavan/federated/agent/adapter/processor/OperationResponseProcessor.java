/*
 * Contract for consuming a query result: processResults receives the caller address, an optional
 * dialect translator, the operation text and the wrapped result set, and the getters report
 * progress and shape.
 */
package com.selsavan.federated.agent.adapter.processor;

import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface OperationResponseProcessor {
    void processResults(@Nonnull String ipAddress, @Nullable SqlDialectTranslator translator, @Nonnull String operationText, @Nonnull ResultSetContainer resultSet) throws Exception;

    boolean isDone();

    int getNumColumns();

    int getNumRows();
}
