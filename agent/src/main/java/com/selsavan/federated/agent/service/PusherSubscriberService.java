/*
 * Connects this agent to a Pusher private channel and serves the requests pushed over it. connect
 * registers the agent, fetches the Pusher key, settles on a customer id over HTTPS, subscribes to
 * a channel named from the customer and agent ids, and opens the socket. It keeps the client, the
 * channel name and the connection listener so that reconnects can reuse them. The inner listeners
 * answer disconnects, errors and auth failures with a doubling-backoff reconnect loop, and pass
 * each pushed event to a runnable on the task executor. Those runnables decode a base64 gzip JSON
 * payload, fetch the full request when only an encrypted id arrives, route it, and stream the
 * answer back by POST.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.adapter.response.HttpOperationResponse;
import com.selsavan.federated.agent.bean.AgentLoggerFactory;
import com.selsavan.federated.agent.exception.AgentConnectionException;
import com.selsavan.federated.agent.http.HttpProxyConfig;
import com.selsavan.federated.agent.http.HttpService;
import com.selsavan.federated.agent.http.exception.RequestFailedException;
import com.selsavan.federated.agent.model.AgentProtocol;
import com.selsavan.federated.agent.model.RequestWrapper;
import com.selsavan.federated.agent.model.ResponseWrapper;
import com.selsavan.federated.agent.router.RequestRouter;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;
import com.selsavan.federated.agent.util.URIUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpChannelAuthorizer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Manages pusher
 */
@Service
public class PusherSubscriberService implements AgentConnectionService {
    private final static Logger logger =  AgentLoggerFactory.getLogger(PusherSubscriberService.class);

    /**
     * Runs the request handlers, so the channel listener hands off routing and HTTP posting
     * instead of doing them inside the event callback.
     */
    private final TaskExecutor asyncExecutor;

    private final ObjectMapper mapper;
    private final Gson gson;
    private final AuthenticationService authenticationService;
    private final AgentRegistrationService agentRegistrationService;
    private final HttpProxyConfig domoProxy;
    private final HttpService httpService;
    private final EncryptionService encryptionService;
    private final String domoDomain;
    private final String pusherHost;

    private final RequestRouter requestRouter;


    /**
     * Initial amount of time to wait before attempting pusher reconnection.
     */
    private final long minimumTimeToWaitBeforePusherRetry = 1;

    /**
     * Upper limit on amount of time to wait before attempting pusher reconnect.
     */
    private final long maxTimeToWaitBeforePusherRetry = 120;

    /**
     * Assigned only at the end of a successful connect; reconnectPusher uses this client together
     * with pusherChannelName and pusherConnectionEventListener, so it depends on connect having
     * finished first.
     */
    private Pusher pusher;
    private PusherConnectionEventListener pusherConnectionEventListener;
    private String pusherChannelName;
    /**
     * Current backoff in seconds. Each reconnect attempt doubles it up to the cap, and
     * onSubscriptionSucceeded resets it to the minimum.
     */
    private long timeToWaitBeforePusherRetry = minimumTimeToWaitBeforePusherRetry;

    @Autowired
    public PusherSubscriberService(
            AuthenticationService authenticationService,
            AgentRegistrationService agentRegistrationService,
            @Value("${domo.domain:#{null}}") String domoDomain,
            @Value("${domo.pusher.host:#{null}}") String pusherHost,
            HttpProxyConfig domoProxy,
            HttpService httpService,
            EncryptionService encryptionService,
            RequestRouter requestRouter,
            TaskExecutor asyncExecutor,
            Gson gson,
            ObjectMapper mapper) {

        this.authenticationService = authenticationService;
        this.agentRegistrationService = agentRegistrationService;
        // Stored in its extracted form; connect refuses a null or empty result, and every request
        // URL in this class is built from it.
        this.domoDomain = URIUtils.extractDomain(domoDomain);
        this.pusherHost = pusherHost;
        this.domoProxy = domoProxy;
        this.httpService = httpService;
        this.encryptionService = encryptionService;
        this.requestRouter = requestRouter;
        this.asyncExecutor = asyncExecutor;
        this.gson = gson;
        this.mapper = mapper;
    }

    /**
     * Throws AgentConnectionException both for a missing domain and, wrapped, for any failure
     * along the way, so a caller only has to handle one exception type.
     */
    public void connect() throws Exception {

        // Checked before any network call, so a missing setting fails fast with a readable
        // message.
        if (domoDomain == null || domoDomain.isEmpty()) {
            throw new AgentConnectionException("Property domo.domain is required to be set in the application-agent.properties.");
        }

        try {
            // Registration may return a null or empty customer id; the two fallbacks below fill it
            // in.
            String customerId = agentRegistrationService.registerAgent(getAgentProtocol());

            Proxy proxy = null;

            if (domoProxy != null && domoProxy.getEnabled()) {
                logger.info(String.format("Setting proxy for websocket: host %s, port %d", domoProxy.getHost(), domoProxy.getPort()));
                proxy = domoProxy.getProxy();
            }

            URI pusherKeyUri = URIUtils.buildURI("https", domoDomain, "/api/federated/pusher/key");
            // The returned text is used as the Pusher application key for the client built below.
            String pusherKey = httpService.get(
                pusherKeyUri,
                String.class,
                null,
                authenticationService.getAuthorization().getTokenHeaders()
            );

            HttpChannelAuthorizer authorizer = new HttpChannelAuthorizer(URIUtils.buildURI("https", domoDomain, "/api/federated/v2/pusher/auth").toString());
            // The token headers are read once, here; later reconnects keep using the authorizer
            // with these same headers.
            Map<String, String> headers = authenticationService.getAuthorization().getTokenHeaders();
            authorizer.setHeaders(headers);
            PusherOptions options = new PusherOptions().setChannelAuthorizer(authorizer).setCluster("us2");
            if (pusherHost != null) {
                options.setHost(pusherHost);
            } else {
                options.setCluster("us2");
            }
            if (proxy != null) {
                options.setProxy(proxy);
            }
            // With zero library reconnection attempts, a dropped socket ends in the DISCONNECTED
            // state, and the connection listener turns that into reconnectPusher's own backoff
            // loop.
            options.setMaxReconnectionAttempts(0);

            Pusher pusher = new Pusher(pusherKey, options);

            // Second source for the customer id: the current-customer endpoint's "customer" entry.
            if (customerId == null || customerId.isEmpty()) {
                URI customerMappingURI = URIUtils.buildURI("https", domoDomain, "/api/content/v1/customers/current");
                Map<String, String> customerMap = httpService.get(customerMappingURI, new TypeReference<Map<String, String>>() {}, null, authenticationService.getAuthorization().getTokenHeaders());
                customerId = customerMap.get("customer");
            }

            // Last resort: the first dot-separated label of the domain, so the channel name always
            // has some customer part.
            if (customerId == null || customerId.isEmpty()) {
                logger.warn("No customerId found, attempting to derive from url.");
                customerId = getFirstPartOfDomain(domoDomain);
                logger.debug(String.format("Customer id: %s", customerId));
            }

            // For example, customer "c1" and agent id "7" give "private-c1.7".
            String pusherChannel = "private-" + customerId + "." + agentRegistrationService.getAgentId();
            logger.debug(String.format("Subscribing to channel %s", pusherChannel));

            // Binds one listener to both event names that onEvent dispatches on; any other name
            // would reach its warning branch.
            pusher.subscribePrivate(pusherChannel, new PusherSubscriptionEventListener(), "request", "request_waiting");
            pusherChannelName = pusherChannel;

            logger.info("Establishing websocket connection to Domo.");
            pusherConnectionEventListener = new PusherConnectionEventListener();
            // The listener is bound only to transitions into DISCONNECTED, plus errors, which are
            // the only cases it reacts to.
            pusher.connect(pusherConnectionEventListener, ConnectionState.DISCONNECTED);

            this.pusher = pusher;

        } catch (Exception e) {
            throw new AgentConnectionException("Error connecting agent to server.", e);
        }
    }

    protected AgentProtocol getAgentProtocol() {
        return AgentProtocol.PUSHER;
    }

    /**
     * Blocks the calling thread until a connect call returns without throwing. The wait is doubled
     * before each attempt, so the sleeps run 1, 2, 4, 8, 16, 32, 64 seconds and then stay at 120
     * until a subscription succeeds.
     */
    private void reconnectPusher() {

        boolean connected = false;

        while (!connected) {
            logger.info(String.format("Waiting %d seconds before retrying websocket connection.", timeToWaitBeforePusherRetry));
            try {
                Thread.sleep(timeToWaitBeforePusherRetry * 1000);
            } catch (InterruptedException e) {
                logger.warn("Thread was interrupted while waiting to reconnect to websocket.");
                // An interrupt ends the loop without reconnecting, leaving the client disconnected
                // until another listener callback starts a new loop.
                break;
            }

            try {
                // Increase time to wait next time
                timeToWaitBeforePusherRetry = timeToWaitBeforePusherRetry + timeToWaitBeforePusherRetry;
                // Cap the wait time at 2 minutes
                timeToWaitBeforePusherRetry = Math.min(timeToWaitBeforePusherRetry, maxTimeToWaitBeforePusherRetry);

                logger.info("Reconnecting websocket.");
                PrivateChannel privateChannel = pusher.getPrivateChannel(pusherChannelName);
                // Subscribes again only when the channel is missing or not subscribed, so a
                // surviving subscription is not registered twice.
                if (privateChannel == null || !privateChannel.isSubscribed()) {
                    pusher.subscribePrivate(pusherChannelName, new PusherSubscriptionEventListener(), "request", "request_waiting");
                }
                pusher.connect(pusherConnectionEventListener, ConnectionState.DISCONNECTED);

                // Success here means only that connect returned without throwing; the real socket
                // outcome arrives later through the listeners, which may start this loop again.
                connected = true;
            } catch (Throwable e) {
                logger.error("Unexpected exception while attempting to reconnect to websocket.", e);
            }
        }
    }

    /**
     * Splits on literal dots, so "x.y.z" gives "x"; a domain without dots comes back whole.
     */
    private String getFirstPartOfDomain(String domain) {
        String[] domainSplit = domain.split("\\.");
        return domainSplit[0];
    }

    /**
     * An inner class, so it calls the enclosing service's reconnectPusher and shares its backoff
     * state.
     */
    public class PusherConnectionEventListener implements ConnectionEventListener {

        @Override
        public void onConnectionStateChange(ConnectionStateChange change) {
            if (change.getCurrentState().equals(ConnectionState.DISCONNECTED)) {
                logger.warn("Websocket Disconnected.");
                reconnectPusher();
            }
        }

        @Override
        public void onError(String message, String code, Exception e) {
            logger.error(message + ", Code: " + code, e);
            reconnectPusher();
        }
    }

    /**
     * Dispatches on the event name. Full requests go to PusherRequestHandler; "request_waiting"
     * events, which carry only an encrypted request id, go to PusherRequestWaitingHandler.
     */
    public class PusherSubscriptionEventListener implements PrivateChannelEventListener {

        @Override
        public void onEvent(PusherEvent event) {
            logger.debug("Received event: " + event.getEventName());
            if (event.getEventName().equals("request")) {
                // Work runs on the executor so that the listener callback returns at once.
                asyncExecutor.execute(new PusherRequestHandler(event.getData()));
            } else if (event.getEventName().equals("request_waiting")) {
                asyncExecutor.execute(new PusherRequestWaitingHandler(event.getData()));
            } else {
                logger.warn(String.format("Could not handle query event of type %s", event.getEventName()));
            }
        }

        @Override
        public void onSubscriptionSucceeded(String channelName) {
            // Reset the wait time for continue failures
            timeToWaitBeforePusherRetry = minimumTimeToWaitBeforePusherRetry;
            logger.info("Websocket successfully connected. Waiting for database configuration and queries.");
        }

        @Override
        public void onAuthenticationFailure(String s, Exception e) {
            logger.error("Error authenticating websocket to Domo.", e);
            // An authentication failure gets the same backoff treatment as a disconnect.
            reconnectPusher();
        }
    }

    /**
     * Handles a pushed event whose data is the whole request: decode, deserialize, then
     * handleRequestWrapper. Any failure before routing is only logged, and nothing is sent back.
     */
    public class PusherRequestHandler implements Runnable {

        protected String body;

        public PusherRequestHandler(String body) {
            this.body = body;
        }

        @Override
        public void run() {

            try {
                Stopwatch stopwatch = new Stopwatch();
                Stopwatch.TaskInfo unzip = stopwatch.start("Unzip");

                // The pushed data is expected to be base64 of gzip; gzipDecode falls back to the
                // raw text when that fails.
                String ungzippedBody = gzipDecode(body);

                unzip.stop();
                Stopwatch.TaskInfo deserialize = stopwatch.start("Deserialize");

                RequestWrapper requestWrapper = mapper.readValue(ungzippedBody, RequestWrapper.class);

                deserialize.stop();

                handleRequestWrapper(requestWrapper, stopwatch);
            } catch (Exception e) {
                logger.error("Error deserializing query request.", e);
            }

        }

        /**
         * Sends the routed result to the request's response URL as a streamed POST body. If that
         * fails, it posts a 500 ResponseWrapper instead. Either way it logs the outcome with
         * timings and clears the per-thread context.
         */
        protected void handleRequestWrapper(RequestWrapper requestWrapper, Stopwatch stopwatch) {

            // An AtomicInteger so the lambda below can set the router's status while the variable
            // stays effectively final. It starts at 200 so that a success with no explicit status
            // counts as one.
            AtomicInteger status = new AtomicInteger(200);

            try {
                if (null != requestWrapper.getToe()) {
                    // The toe value goes into the logging MDC and the query context, so log lines
                    // written during routing carry it.
                    MDC.put("toe", requestWrapper.getToe() + " " + QueryContextHolder.generateToeSupplement());
                    QueryContextHolder.setToe(requestWrapper.getToe());
                }

                // Routing adds its tasks to this same stopwatch, so the final log line shows
                // unzip, deserialize and respond timings together.
                QueryContextHolder.setStopwatch(stopwatch);

                try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Respond")) {
                    URI responseUrl = URIUtils.buildURI("https", domoDomain, String.format("/api/federated/v2/pusher/agents/%s/responses/%s", agentRegistrationService.getAgentId(), requestWrapper.getId()));

                    // A fresh mutable copy of the token headers for this one request.
                    Map<String, String> headers = new HashMap<>(authenticationService.getAuthorization().getTokenHeaders());

                    // No body object is passed; the callback writes the response directly into the
                    // request stream via HttpOperationResponse.
                    httpService.post(responseUrl, null, null, headers, (stream) -> {

                        try (HttpOperationResponse response = new HttpOperationResponse(stream, gson)) {

                            // The router's return value becomes the logged status; for example,
                            // 404 makes the finally block report "completed unsuccessfully".
                            status.set(requestRouter.routeStreamingRequest(requestWrapper, response));
                        }
                    });
                } catch (Exception e) {
                    logger.error("Error responding to query request.", e);
                    // Marks the request as failed for the final log line before posting an error
                    // wrapper that carries the same status.
                    status.set(500);
                    ResponseWrapper responseWrapper = new ResponseWrapper();
                    responseWrapper.setId(String.valueOf(requestWrapper.getId()));
                    responseWrapper.setError(e.getMessage());
                    responseWrapper.setStatus(500);
                    respondToPusherRequest(responseWrapper);
                }
            } finally {
                // Any status below 300 counts as success; 300 and above, including the 500
                // fallback, counts as failure.
                if (status.get() < 300) {
                    logger.info(requestWrapper.getMethod() + " completed successfully. " + QueryContextHolder.getStopwatch().toString());
                } else {
                    logger.info(requestWrapper.getMethod() + " completed unsuccessfully. " + QueryContextHolder.getStopwatch().toString());
                }

                MDC.remove("toe");
                // Executor threads are reused, so the MDC and context must be cleared or the next
                // request on this thread would inherit them.
                QueryContextHolder.reset();
            }
        }

        /**
         * Posts a ResponseWrapper as the JSON body to the same response URL that streamed answers
         * use. Failures are only logged, since this is already the error path.
         */
        protected void respondToPusherRequest(ResponseWrapper responseWrapper) {

            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Respond")) {

                URI responseUrl = URIUtils.buildURI("https", domoDomain, String.format("/api/federated/v2/pusher/agents/%s/responses/%s", agentRegistrationService.getAgentId(), responseWrapper.getId()));

                Map<String, String> headers = new HashMap<>(authenticationService.getAuthorization().getTokenHeaders());

                httpService.post(responseUrl, responseWrapper, (JavaType) null, null, headers);

            } catch (Exception e) {
                logger.error("Error responding to query request.", e);
            }
        }

        /**
         * Base64-decodes and then gunzips the text, converting with the platform default charset
         * in both directions. Input that is not gzip makes GZIPInputStream throw an IOException,
         * so plain JSON still passes through unchanged.
         */
        protected String gzipDecode(String message) {

            try {
                ByteArrayInputStream in = new ByteArrayInputStream(message.getBytes());

                Base64InputStream b64In = new Base64InputStream(in);
                GZIPInputStream gzipIn = new GZIPInputStream(b64In);
                byte[] decodedBytes = IOUtils.toByteArray(gzipIn);

                in.close();
                b64In.close();
                gzipIn.close();

                return new String(decodedBytes);

            } catch (IOException ex) {
                logger.warn("Error gzip decoding message, proceeding with undecoded payload", ex);
                // Returning the input lets the caller try to parse it as uncompressed JSON.
                return message;
            }
        }
    }

    /**
     * Handles the two-step flow: the pushed data holds an encrypted secret key and an encrypted
     * request id, and the full request is then fetched with a signed GET before the inherited
     * handleRequestWrapper runs.
     */
    public class PusherRequestWaitingHandler extends PusherRequestHandler {

        public PusherRequestWaitingHandler(String body) {
            super(body);
        }

        @Override
        public void run() {

            // decrypted request id
            String requestId = null;

            try {

                Stopwatch stopwatch = new Stopwatch();
                Stopwatch.TaskInfo unzip = stopwatch.start("Unzip");

                String ungzippedBody = gzipDecode(body);

                unzip.stop();
                Stopwatch.TaskInfo deserialize = stopwatch.start("Deserialize");

                RequestWrapper requestWaitingWrapper = mapper.readValue(ungzippedBody, RequestWrapper.class);
                deserialize.stop();

                Stopwatch.TaskInfo decrypt = stopwatch.start("DecryptRequestWaiting");

                // The secret key arrives encrypted; it is decrypted first and then used to decrypt
                // the body, which yields the request id.
                SecretKey secretKey = encryptionService.decryptSecretKey(requestWaitingWrapper.getEncryptedSecretKey());
                requestId = encryptionService.decryptData(requestWaitingWrapper.getBody(), secretKey);
                // The signature over the decrypted id is sent with the fetch as proof that this
                // agent decrypted it.
                String signature = encryptionService.getDataSignature(requestId);

                decrypt.stop();

                Stopwatch.TaskInfo getRequest = stopwatch.start("GetRequest");

                // The unzip, deserialize, decrypt and fetch timings all go on one stopwatch, which
                // handleRequestWrapper then carries into routing.
                RequestWrapper requestWrapper = getRequest(requestId, signature);

                getRequest.stop();

                handleRequestWrapper(requestWrapper, stopwatch);

            } catch (RequestFailedException | URISyntaxException e) {
                logger.error("Error getting request", e);

                // Report exception back to server if we have an id
                if (requestId != null) {
                    // Only fetch and URI failures are reported back, and only once decryption has
                    // produced an id to address the response to; any other exception is just
                    // logged.
                    ResponseWrapper responseWrapper = new ResponseWrapper();
                    responseWrapper.setId(requestId);
                    responseWrapper.setError(e.getMessage());
                    try {
                        // The serialized exception is optional extra detail; if Jackson cannot
                        // serialize it, the error message alone is still sent.
                        responseWrapper.setErrorJson(mapper.writeValueAsString(e));
                    } catch (JsonProcessingException ex) {
                        logger.warn("Json processing error serializing root exception while getting request.", ex);
                    }
                    responseWrapper.setStatus(500);
                    respondToPusherRequest(responseWrapper);
                }
            } catch (Exception e) {
                // Decoding, parsing or decryption failures end here with no reply, since there may
                // be no request id to reply to.
                logger.error("Error deserializing request waiting query.", e);
            }
        }

        /**
         * Fetches the full request by its decrypted id, passing the signature as the "signature"
         * query parameter along with the current token headers.
         */
        private RequestWrapper getRequest(String requestId, String signature) throws RequestFailedException, URISyntaxException {
            URI responseUrl = URIUtils.buildURI("https", domoDomain, String.format("/api/federated/v2/pusher/agents/%s/request/%s", agentRegistrationService.getAgentId(), requestId));

            Map<String, String> params = new HashMap<String, String>() {{
                put("signature", signature);
            }};

            return httpService.get(responseUrl, RequestWrapper.class, params,  authenticationService.getAuthorization().getTokenHeaders());
        }
    }
}
