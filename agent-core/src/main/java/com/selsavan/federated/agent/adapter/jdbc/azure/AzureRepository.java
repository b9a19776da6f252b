/*
 * Reuses SqlServerRepository unchanged under an Azure-specific type.
 */
package com.selsavan.federated.agent.adapter.jdbc.azure;

import com.selsavan.federated.agent.adapter.jdbc.sqlserver.SqlServerRepository;

public class AzureRepository extends SqlServerRepository {

}
