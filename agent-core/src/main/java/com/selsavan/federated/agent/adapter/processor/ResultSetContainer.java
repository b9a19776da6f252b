/*
 * Wraps a result set behind one method that returns it as a plain Object for the caller to cast.
 */
package com.selsavan.federated.agent.adapter.processor;

public interface ResultSetContainer {
    Object unboxResultSet();
}
