/*
 * Declares what an agent answers: four accessors for its identity and state, which throw no
 * checked exception, and request operations that each take a request model and may throw
 * AgentRequestException. Several operations come in pairs, a translated form beside an
 * untranslated one, and a buffered form returning a QueryResult beside a streaming form that
 * returns nothing and writes into the OperationResponse it is given.
 */
package com.selsavan.federated.agent;

import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.AgentInfo;
import com.selsavan.federated.agent.model.AgentProtocol;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnInfoRequest;
import com.selsavan.federated.agent.model.CommonRequestProperties;
import com.selsavan.federated.agent.model.ConnectAdapterRequest;
import com.selsavan.federated.agent.model.ConnectDriverRequest;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DatabaseInfoRequest;
import com.selsavan.federated.agent.model.DisconnectRequest;
import com.selsavan.federated.agent.model.DriverInfo;
import com.selsavan.federated.agent.model.DriverInfoRequest;
import com.selsavan.federated.agent.model.Query;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.StandardCalendarRequest;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.model.TablePreviewRequest;
import com.selsavan.federated.agent.model.TranslatedQueryRequest;
import com.selsavan.federated.agent.model.TranslatedTablePreviewRequest;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.security.PublicKey;

/**
 * The agent's operations, one for each request method the server sends.
 */
public interface FederatedAgent {

    boolean isConnected();

    String getAgentId();

    PublicKey getPublicKey();

    AgentProtocol getProtocol();

    AgentInfo getAgentInfo() throws AgentRequestException;

    DriverInfo getDriverInfo(DriverInfoRequest request) throws AgentRequestException;

    void connectDriver(ConnectDriverRequest request) throws AgentRequestException;

    StandardCalendarResponse getStandardCalendar(StandardCalendarRequest request) throws AgentRequestException;

    DatabaseInfo getDatabaseInfo(DatabaseInfoRequest request) throws AgentRequestException;

    ColumnInfo getColumnInfo(ColumnInfoRequest request) throws AgentRequestException;

    /**
     * Untranslated counterpart of getTablePreview, taking a plain TablePreviewRequest; the
     * adapter-level method of the same name is deprecated.
     */
    QueryResult getUntranslatedTablePreview(TablePreviewRequest request) throws AgentRequestException;

    QueryResult getTablePreview(TranslatedTablePreviewRequest request) throws AgentRequestException;

    /**
     * Streaming form of getTablePreview: results go into the given response, so nothing is
     * returned.
     */
    void getStreamingTablePreview(TranslatedTablePreviewRequest request, OperationResponse response)
        throws AgentRequestException;

    /**
     * Older path beside executeQuery; its adapter-level counterparts are deprecated and carry a
     * skipTranslation flag.
     */
    QueryResult executePossiblyUntranslatedQuery(Query request) throws AgentRequestException;

    QueryResult executeQuery(TranslatedQueryRequest request) throws AgentRequestException;

    /**
     * Streaming form of executeQuery, writing into response instead of returning a QueryResult.
     */
    void executeStreamingQuery(TranslatedQueryRequest request, OperationResponse response) throws AgentRequestException;

    void connectAdapter(ConnectAdapterRequest request) throws AgentRequestException;

    /**
     * Takes the same DatabaseInfoRequest as getDatabaseInfo but answers with the catalog, schema
     * and table tree.
     */
    AdapterDatabaseInfo getAdapterDatabaseInfo(DatabaseInfoRequest request) throws AgentRequestException;

    void disconnect(DisconnectRequest request) throws AgentRequestException;

    /**
     * Builds a fresh translator from the request's common properties; the adapter-level
     * getNewSqlTranslator takes no arguments.
     */
    SqlDialectTranslator getNewSqlTranslator(CommonRequestProperties request) throws AgentRequestException;
}
