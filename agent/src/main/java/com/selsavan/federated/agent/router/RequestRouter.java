/*
 * Turns one encrypted agent request into a single JSON object written piece by piece to an
 * OperationResponse. routeStreamingRequest writes the id, toe and originatingServerAddress first,
 * decrypts the body with the request's own secret key, and picks a handler by matching the method
 * name to AgentMethod. Each handler parses the body with Jackson and calls FederatedAgentService.
 * Ordinary handlers return an object that is serialized here, while the two V2 handlers stream
 * their result straight into the response. Success and each error branch end by closing the
 * object, flushing, and returning the status written into it.
 */
package com.selsavan.federated.agent.router;

import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.bean.AgentLoggerFactory;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.exception.EncryptionException;
import com.selsavan.federated.agent.exception.ExceptionUtil;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.AgentInfo;
import com.selsavan.federated.agent.model.AgentMethod;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnInfoRequest;
import com.selsavan.federated.agent.model.ConnectAdapterRequest;
import com.selsavan.federated.agent.model.ConnectDriverRequest;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DatabaseInfoRequest;
import com.selsavan.federated.agent.model.DisconnectRequest;
import com.selsavan.federated.agent.model.DriverInfo;
import com.selsavan.federated.agent.model.DriverInfoRequest;
import com.selsavan.federated.agent.model.Query;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.RequestWrapper;
import com.selsavan.federated.agent.model.StandardCalendarRequest;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.model.TablePreviewRequest;
import com.selsavan.federated.agent.model.TranslatedQueryRequest;
import com.selsavan.federated.agent.model.TranslatedTablePreviewRequest;
import com.selsavan.federated.agent.service.EncryptionService;
import com.selsavan.federated.agent.service.FederatedAgentService;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RequestRouter {
  private static final Logger logger = AgentLoggerFactory.getLogger(RequestRouter.class);
  private FederatedAgentService agentService;
  private EncryptionService encryptionService;
  /**
   * Gson only turns single values into JSON literals (quoted and escaped strings, numbers, or
   * null) for the hand-built envelope; mapper handles whole request and result objects.
   */
  private Gson gson;
  private ObjectMapper mapper;

  @Autowired
  public RequestRouter(FederatedAgentService agentService, EncryptionService encryptionService, Gson gson, ObjectMapper mapper) {
    this.agentService = agentService;
    this.encryptionService = encryptionService;
    this.gson = gson;
    this.mapper = mapper;
  }

  /**
   * Returns the same status written into the body: 200 when a handler returns a value, 201 when it
   * returns null (the void handlers and both streaming V2 methods), the exception's own status for
   * agent errors, and 500 for anything else. This method writes both the opening and the closing
   * brace of the object.
   */
  public int routeStreamingRequest(RequestWrapper requestWrapper, OperationResponse response) {
    logger.debug("Received " + requestWrapper.getMethod() + " request.");

    int status = 200;

    StringBuilder sb = new StringBuilder();
    sb.append("{");

    // Copy over metadata
    sb.append("\"id\":").append(gson.toJson(requestWrapper.getId()));
    // gson.toJson yields a JSON literal, so a null toe or address becomes null and strings arrive
    // quoted; every later field starts with a comma because id is always written first.
    sb.append(",\"toe\":").append(gson.toJson(requestWrapper.getToe()));
    sb.append(",\"originatingServerAddress\":").append(gson.toJson(requestWrapper.getOriginatingServerAddress()));

    // The metadata goes out before any work starts, so even a failing request produces an object
    // carrying its id.
    response.write(sb.toString());
    sb.setLength(0);

    // Tracks whether the result key has already been written, so later branches know whether a
    // value still has to follow it; without it the object could repeat the key or leave it with no
    // value.
    boolean resultNodeWritten = false;
    try {
      AgentMethod method = AgentMethod.UNKNOWN;
      // An unknown name falls back to UNKNOWN, reaching the default branch and a 400 response. A
      // null name makes Enum.valueOf throw NullPointerException instead, which is not caught here
      // and ends in the generic 500 branch.
      try {
        method = AgentMethod.valueOf(requestWrapper.getMethod());
      } catch (IllegalArgumentException e) {
        logger.warn("Unrecognized request method received: " + requestWrapper.getMethod());
      }

      // Decryption runs before the method is checked, so even an unrecognized method needs a valid
      // key and body. The task is stopped in finally so the timing ends whether or not decryption
      // throws.
      Stopwatch.TaskInfo decryptTask = QueryContextHolder.startTask("Decrypt");
      String requestBody;
      try {
        SecretKey secretKey = encryptionService.decryptSecretKey(requestWrapper.getEncryptedSecretKey());
        requestBody = encryptionService.decryptData(requestWrapper.getBody(), secretKey);
      } finally {
        decryptTask.stop();
      }

      // Stays null for CONNECT_DRIVER, CONNECT_ADAPTER and the two streaming cases, which is what
      // selects the 201 branch below.
      Object result = null;
      switch (method) {
        case GET_AGENT_INFO:
          result = getAgentInfo();
          break;
        case GET_DRIVER_INFO:
          result = getDriverInfo(requestBody);
          break;
        case CONNECT_DRIVER:
          connectDriver(requestBody);
          break;
        case GET_STANDARD_CALENDAR:
          result = getStandardCalendar(requestBody);
          break;
        case GET_DATABASE_INFO:
          result = getDatabaseInfo(requestBody);
          break;
        case GET_COLUMN_INFO:
          result = getColumnInfo(requestBody);
          break;
        case GET_TABLE_PREVIEW:
          result = getTablePreview(requestBody);
          break;
        // The streaming cases write the result key themselves and hand the response to the
        // service, which writes the value right after it. Because result stays null, these finish
        // with status 201 and no second result field.
        case GET_TABLE_PREVIEW_V2:
          response.write(",\"result\":");
          resultNodeWritten = true;
          getStreamingTablePreviewV2(requestBody, response);
          break;
        case EXECUTE_QUERY:
          result = executeQuery(requestBody);
          break;
        case EXECUTE_QUERY_V2:
          response.write(",\"result\":");
          resultNodeWritten = true;
          executeStreamingQueryV2(requestBody, response);
          break;
        case CONNECT_ADAPTER:
          connectAdapter(requestBody);
          break;
        case GET_ADAPTER_DATABASE_INFO:
          result = getAdapterDatabaseInfo(requestBody);
          break;
        case DISCONNECT:
          disconnect(requestBody);
          // An empty string makes DISCONNECT answer 200 with result "" instead of 201 with null.
          result = "";
          break;
        default:
          defaultMethod(requestWrapper.getMethod());
          break;
      }

      // The result is serialized before anything is written, so a Jackson failure reaches the
      // generic catch with no result key left open. For example, a DatabaseInfo yields
      // ,"status":200,"result":{...}.
      if (result != null) {
        String resultJson = mapper.writeValueAsString(result);
        response.write(",\"status\":200");
        response.write(",\"result\":");
        resultNodeWritten = true;
        response.write(resultJson);
      } else {
        status = 201;
        // Result can be null for valid responses of type void, this is not an error
        response.write(",\"status\":201");
        if (!resultNodeWritten) {
          response.write(",\"result\":null");
        }
      }
    } catch (AgentNotConnectedException e) {
      logger.warn(e.getMessage());
      // Close an already opened result node before writing the error fields
      if (resultNodeWritten) {
        response.write("null");
      }
      // Unlike the AgentRequestException branch, this one logs at warn level without a stack trace
      // and sends no errorJson.
      status = e.getStatus();
      response.write(",\"status\":" + gson.toJson(e.getStatus()));
      // With prefix "Agent error" and an exception message "timeout", the error field becomes
      // "Agent error: timeout", with ", code N" inserted before the colon when a SQL error code is
      // present.
      response.write(",\"error\":" + gson.toJson(ExceptionUtil.getReadableErrorMessage("Agent error", e)));
      response.write(",\"errorSqlDialect\":" + gson.toJson(e.getSqlDialect()));
      response.write(",\"errorTranslatedQuery\":" + gson.toJson(e.getTranslatedQuery()));
    } catch (AgentRequestException e) {
      logger.error("Error when making a call to the agent service.", e);
      if (resultNodeWritten) {
        response.write("null");
      }
      status = e.getStatus();
      response.write(",\"status\":" + gson.toJson(e.getStatus()));
      response.write(",\"error\":" + gson.toJson(ExceptionUtil.getReadableErrorMessage("Agent error", e)));
      try {
        // Jackson turns the exception into a JSON string and gson then quotes that string, so
        // errorJson carries the serialized exception as an escaped string value, not a nested
        // object. A serialization failure only drops this field; the remaining fields still
        // follow.
        response.write(",\"errorJson\":" + gson.toJson(mapper.writeValueAsString(e)));
      } catch (Exception ex) {
        logger.warn("Json processing error serializing root exception.", ex);
      }

      response.write(",\"errorSqlDialect\":" + gson.toJson(e.getSqlDialect()));

      response.write(",\"errorTranslatedQuery\":" + gson.toJson(e.getTranslatedQuery()));
    } catch (Exception e) {
      logger.error("Unknown exception when routing the request in the agent.", e);
      if (resultNodeWritten) {
        response.write("null");
      }
      // Anything not raised as one of the two agent exceptions, such as other failures from
      // decryption, Jackson or the handlers, is reported as 500 under the prefix "Unknown agent
      // error".
      status = 500;
      response.write(",\"status\":" + gson.toJson(500));
      response.write(",\"error\":" + gson.toJson(ExceptionUtil.getReadableErrorMessage("Unknown agent error", e)));
      try {
        response.write(",\"errorJson\":" + gson.toJson(mapper.writeValueAsString(e)));
      } catch (Exception ex) {
        logger.warn("Json processing error serializing unknown root exception.", ex);
      }
    }

    // Reached after the success path and after each catch branch, so the brace opened at the start
    // is closed before flushing.
    response.write("}");

    response.flush();

    return status;
  }

  private AgentInfo getAgentInfo() throws AgentRequestException {
    return agentService.getAgentInfo();
  }

  private DriverInfo getDriverInfo(String body) throws AgentRequestException {
    DriverInfoRequest driverInfoRequest = readValue(body, DriverInfoRequest.class);
    return agentService.getDriverInfo(driverInfoRequest);
  }

  /**
   * The body was already decrypted with the wrapper key, but the URL, driver class, driver family
   * and each property value are encrypted again under this request's own key. One cipher from
   * getAESCipher is reused for all of them. Property names stay as received, and a null property
   * map throws NullPointerException, ending as a 500.
   */
  private void connectDriver(String body) throws AgentRequestException, EncryptionException {
    ConnectDriverRequest connectDriverRequest = readValue(body, ConnectDriverRequest.class);

    Cipher cipher = encryptionService.getAESCipher(connectDriverRequest.getEncryptedSecretKey());

    // Decrypt encrypted strings
    connectDriverRequest.setUrl(encryptionService.decryptData(connectDriverRequest.getUrl(), cipher));
    connectDriverRequest.setDriverClassName(encryptionService.decryptData(connectDriverRequest.getDriverClassName(), cipher));
    connectDriverRequest.setDriverFamily(encryptionService.decryptData(connectDriverRequest.getDriverFamily(), cipher));

    Map<String, String> decryptedProperties = new HashMap<>();
    for (Map.Entry<String, String> entry : connectDriverRequest.getDriverProperties().entrySet()) {
      decryptedProperties.put(entry.getKey(), encryptionService.decryptData(entry.getValue(), cipher));
    }
    connectDriverRequest.setDriverProperties(decryptedProperties);

    agentService.connectDriver(connectDriverRequest);
  }


  private void disconnect(String body) throws AgentRequestException {
    DisconnectRequest disconnectRequest = readValue(body, DisconnectRequest.class);
    agentService.disconnect(disconnectRequest);
  }

  private StandardCalendarResponse getStandardCalendar(String body) throws AgentRequestException {
    StandardCalendarRequest standardCalendarRequest = readValue(body, StandardCalendarRequest.class);
    return agentService.getStandardCalendar(standardCalendarRequest);
  }

  private DatabaseInfo getDatabaseInfo(String body) throws AgentRequestException {
    DatabaseInfoRequest databaseInfoRequest = readValue(body, DatabaseInfoRequest.class);
    return agentService.getDatabaseInfo(databaseInfoRequest);
  }

  private ColumnInfo getColumnInfo(String body) throws AgentRequestException {
    ColumnInfoRequest columnInfoRequest = readValue(body, ColumnInfoRequest.class);
    return agentService.getColumnInfo(columnInfoRequest);
  }

  /**
   * The V1 preview and query go to the service's untranslated entry points, while the V2 streaming
   * variants take already translated requests.
   */
  private QueryResult getTablePreview(String body) throws AgentRequestException {
    TablePreviewRequest tablePreviewRequest = readValue(body, TablePreviewRequest.class);
    return agentService.getUntranslatedTablePreview(tablePreviewRequest);
  }

  private QueryResult getTablePreviewV2(String body) throws AgentRequestException {
    TranslatedTablePreviewRequest tablePreviewRequest = readValue(body, TranslatedTablePreviewRequest.class);
    return agentService.getTablePreview(tablePreviewRequest);
  }

  private void getStreamingTablePreviewV2(String body, OperationResponse response) throws AgentRequestException {
    TranslatedTablePreviewRequest tablePreviewRequest = readValue(body, TranslatedTablePreviewRequest.class);
    agentService.getStreamingTablePreview(tablePreviewRequest, response);
  }

  private QueryResult executeQuery(String body) throws AgentRequestException {
    Query query = readValue(body, Query.class);
    return agentService.executePossiblyUntranslatedQuery(query);
  }

  private QueryResult executeQueryV2(String body) throws AgentRequestException {
    TranslatedQueryRequest query = readValue(body, TranslatedQueryRequest.class);
    return agentService.executeQuery(query);
  }

  private void executeStreamingQueryV2(String body, OperationResponse response) throws AgentRequestException {
    TranslatedQueryRequest query = readValue(body, TranslatedQueryRequest.class);
    agentService.executeStreamingQuery(query, response);
  }

  /**
   * Only configuration values are decrypted and their keys pass through unchanged. The
   * try-with-resources closes the DecryptConnectConfig task before connectAdapter runs, so
   * connection time is not counted as decryption.
   */
  private void connectAdapter(String body) throws AgentRequestException, EncryptionException {
    ConnectAdapterRequest connectAdapterRequest = readValue(body, ConnectAdapterRequest.class);

    try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask(("DecryptConnectConfig"))) {
      Cipher cipher = encryptionService.getAESCipher(connectAdapterRequest.getEncryptedSecretKey());
      Map<String, String> decryptedConfigurations = new HashMap<>();
      for (Map.Entry<String, String> entry : connectAdapterRequest.getConfigurations().entrySet()) {
        decryptedConfigurations.put(entry.getKey(), encryptionService.decryptData(entry.getValue(), cipher));
      }

      connectAdapterRequest.setConfigurations(decryptedConfigurations);
    }

    agentService.connectAdapter(connectAdapterRequest);
  }

  private AdapterDatabaseInfo getAdapterDatabaseInfo(String body) throws AgentRequestException {
    DatabaseInfoRequest databaseInfoRequest = readValue(body, DatabaseInfoRequest.class);
    return agentService.getAdapterDatabaseInfo(databaseInfoRequest);
  }

  /**
   * Always throws, so the default branch never sets a result. The 400 status and the message
   * naming the method reach the caller through the AgentRequestException catch.
   */
  private void defaultMethod(String methodName) throws AgentRequestException {
    throw new AgentRequestException(
        400,
        String.format("Bad request. Method %s, not implemented.", methodName), null, null);
  }

  /**
   * Every handler parses its body through this method, so malformed or mismatched JSON becomes a
   * 400 AgentRequestException naming the expected class instead of a 500. For example, a bad
   * GET_COLUMN_INFO body reports ColumnInfoRequest.
   */
  private <T> T readValue(String body, Class<T> clazz) throws AgentRequestException {
    try {
      return mapper.readValue(body, clazz);
    } catch (IOException e) {
      e.printStackTrace();
      throw new AgentRequestException(
          400,
          "Bad request. Incorrect format - does not match expected class " + clazz.getName(), e, null, null);
    }
  }
}
