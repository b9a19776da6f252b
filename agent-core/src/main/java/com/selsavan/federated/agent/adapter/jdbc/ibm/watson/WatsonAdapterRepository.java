/*
 * Inherits Db2Repository unchanged, so catalog listing returns an empty list.
 */
package com.selsavan.federated.agent.adapter.jdbc.ibm.watson;

import com.selsavan.federated.agent.adapter.jdbc.ibm.db2.Db2Repository;

public class WatsonAdapterRepository extends Db2Repository {
}
