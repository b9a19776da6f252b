/*
 * Wraps a pooled Apache HttpClient and a Jackson ObjectMapper to send JSON GET, DELETE, POST and
 * PUT requests and form POSTs, and turns each response body into a string or a mapped Java type.
 * The Class and TypeReference overloads convert their type to a JavaType and delegate to the
 * JavaType form. That form builds the URI with query parameters, sets headers, executes, runs
 * processResponseStatus and only then reads the body. Non-2xx statuses surface as
 * RequestFailedException, and most other failures are wrapped in IllegalArgumentException. JSON
 * POST streams its body through a piped output stream backed by the shared executor, and useProxy
 * swaps the client that later calls use.
 */
package com.selsavan.federated.agent.http;

import com.selsavan.federated.agent.http.exception.RequestFailedException;
import com.selsavan.federated.agent.http.exception.RequestFailedException.FailureType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every request goes through the httpClient field, which useProxy may replace between calls; the
 * same mapper handles request bodies, response bodies and type construction.
 */
public class HttpService {

    private static final Logger logger = LoggerFactory.getLogger(HttpService.class);

    /**
     * Built by createNewClient with a pool of 200 connections, 20 per route; replaced, and the old
     * one closed, by useProxy.
     */
    private CloseableHttpClient httpClient;

    private ObjectMapper mapper;

    /**
     * Used only by the streaming JSON post, where it is handed to the piped output stream config.
     */
    private ExecutorService executorService;

    public HttpService(HttpProxyConfig domoProxy, ExecutorService apacheHttpExecutor,
                       ObjectMapper mapper){
        // A null proxy config gives a client with no proxy, since createNewClient checks both null
        // and getEnabled.
        this.httpClient = createNewClient(domoProxy);
        this.mapper = mapper;
        this.executorService = apacheHttpExecutor;
    }

    //get
    public <T> T get(URI fullUrl, TypeReference<T> responseTypeReferenece,
                     Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException{
        // A TypeReference keeps generic arguments such as List<Foo> that a plain Class loses, so
        // it is turned into a full JavaType here.
        return get(fullUrl, mapper.getTypeFactory().constructType(responseTypeReferenece),
                parameters, headers);
    }

    public <T> T get(URI fullUrl, Class<T> responseClass,
                     Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException {
        return get(fullUrl, mapper.constructType(responseClass), parameters,
                headers);
    }

    public <T> T get(URI fullUrl, JavaType responseType,
                     Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException {
        // URIBuilder keeps any query already in fullUrl, and setParameter replaces a parameter of
        // the same name; for example, ?page=1 with {page: 2} gives page=2.
        URIBuilder uriBuilder = new URIBuilder(fullUrl);

        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpGet request = null;
        HttpResponse response = null;
        try {
            // The URI is built inside the try, so a URISyntaxException is wrapped in
            // IllegalArgumentException by the general catch.
            request = new HttpGet(uriBuilder.build());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.setHeader(header.getKey(), header.getValue());
                }
            }
            // These are set after the caller's headers, so they replace any Accept or Content-Type
            // the caller passed.
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-Type", "application/json");

            // Each call gets its own HttpClientContext, which the retry handlers built in
            // createNewClient adapt when deciding on a retry.
            response = httpClient.execute(request, HttpClientContext.create());

            // Throws for any non-2xx status before the body is read, so an error body is never
            // mapped as data.
            processResponseStatus(response);

            // A null type means the caller wants only the status check; the unread body is
            // consumed in finally.
            if (responseType == null) {
                return null;
            }

            // String is matched by canonical name and returned as raw UTF-8 text, because asking
            // Jackson for a String would require the body to be a JSON string literal.
            if (responseType.getRawClass()
                    .getCanonicalName()
                    .equals("java.lang.String")) {
                return (T) IOUtils.toString(response.getEntity().getContent(),StandardCharsets.UTF_8);
            } else {
                return (T) mapper.readValue(response.getEntity().getContent(),
                        responseType);
            }
        } catch (RequestFailedException e) {
            throw e;
        } catch (Exception e) {
            // RequestFailedException is rethrown first so that this catch does not wrap it; I/O,
            // URI and Jackson failures end up here as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } finally {
            // Consuming the entity and releasing the connection returns it to the pool; without
            // this, each call would keep holding one of the 20 connections allowed per route.
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
            if (request != null) {
                request.releaseConnection();
            }
        }
    }

    //delete
    public void delete(URI fullUrl,Map<String, String> parameters,
                       Map<String,String> headers) throws RequestFailedException {
        // URI building is the same as in get, but no Accept or Content-Type header is set, and the
        // response body is never read, only its status checked.
        URIBuilder uriBuilder = new URIBuilder(fullUrl);

        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }

        HttpDelete request = null;
        HttpResponse response = null;
        try {
            URI uri = uriBuilder.build();
            request = new HttpDelete(uri);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.setHeader(header.getKey(), header.getValue());
                }
            }

            response = httpClient.execute(request, HttpClientContext.create());

            processResponseStatus(response);
        } catch (RequestFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
            if (request != null) {
                request.releaseConnection();
            }
        }
    }

    //post
    public <T> T post(URI fullUrl, Object body, TypeReference<T> responseTypeReferenece,
                      Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException {
        return post(fullUrl, body,
                mapper.getTypeFactory().constructType(responseTypeReferenece),
                parameters, headers);
    }

    public <T> T post(URI fullUrl, Object body, Class<T> responseClass,
                      Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException {
        return post(fullUrl, body, mapper.constructType(responseClass),
                parameters,
                headers);
    }

    public <T> T post(URI fullUrl, Object body, JavaType responseType,
                      Map<String, String> parameters, Map<String,String> headers)
            throws RequestFailedException {
        // Jackson writes the body straight into the output stream, rather than into a complete
        // string first as put does.
        return post(fullUrl, responseType, parameters, headers,
                (stream) -> {
                    mapper.writeValue(stream, body);
                });
    }

    /**
     * Streaming form of JSON POST: the caller's writer fills a PipedApacheClientOutputStream
     * configured with the shared client and executor, and the response is taken from that stream.
     * Headers are placed on the stream's HttpPost before the writer runs, and getResponse is
     * called only after flush and close.
     */
    @SuppressWarnings("unchecked")
    public <T> T post(URI fullUrl, JavaType responseType,
                      Map<String, String> parameters, Map<String,String> headers,
                      PostDataWriter runnable)
            throws RequestFailedException {
        URIBuilder uriBuilder = new URIBuilder(fullUrl);

        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }

        // The stream gets a 1024-byte pipe buffer; the URI is built first, so a bad URI fails here
        // before any stream exists.
        PipedApacheClientOutputStreamConfig config =
                new PipedApacheClientOutputStreamConfig();
        try {
            config.setUrl(uriBuilder.build());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        config.setPipeBufferSizeBytes(1024);
        config.setThreadPool(executorService);
        config.setHttpClient(httpClient);

        HttpPost post = null;
        CloseableHttpResponse response = null;

        PipedApacheClientOutputStream os = null;
        try {
            os = new PipedApacheClientOutputStream(config);
            post = os.getPostObject();

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    post.setHeader(header.getKey(), header.getValue());
                }
            }

            // Set after the caller's headers, so the body is always declared as JSON whatever the
            // caller passed.
            post.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            post.setHeader("Accept", "application/json");

            // Any exception from the writer, including a Jackson serialization error, is wrapped
            // in IllegalArgumentException by the general catch below.
            runnable.write(os);
            os.flush();
            os.close();

            // Fetched only after close, once the writer has finished the body.
            response = os.getResponse();

            // After the status check, a response with no entity (for example 204) or a null type
            // returns null before any body is read.
            processResponseStatus(response);

            //if the response is a void-method, return null
            if (response.getEntity() == null || responseType == null) {
                return null;
            }

            if (responseType.getRawClass()
                    .getCanonicalName()
                    .equals("java.lang.String")) {
                return (T) IOUtils.toString(response.getEntity().getContent(),StandardCharsets.UTF_8);
            } else {
                return (T) mapper.readValue(response.getEntity().getContent(),
                        responseType);
            }
        } catch (RequestFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Cleanup continues past a close failure, and the last IOException seen is rethrown as
            // RuntimeException after all three steps. Because it is thrown from finally, it
            // replaces the method's return value or any exception already in flight.
            IOException ioEx = null;

            if (os != null) {
                try {
                    // Closed again here to cover paths where the writer threw before the close in
                    // the try block.
                    os.close();
                } catch (IOException e) {
                    ioEx = e;
                }
            }

            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
                try {
                    response.close();
                } catch (IOException e) {
                    ioEx = e;
                }
            }

            if (post != null) {
                // Releases the request's hold on its connection, as releaseConnection does in the
                // other methods.
                post.reset();
            }

            if (null != ioEx) {
                throw new RuntimeException(ioEx);
            }
        }
    }

    //post as form
    public <T> T postAsForm(URI fullUrl, Object body, Class<T> responseClass,
                            Map<String, String> parameters,
                            Map<String,String> headers) throws RequestFailedException {
        // Sends body as an application/x-www-form-urlencoded POST; query parameters go on the URI,
        // while the body's fields go in the entity.
        URIBuilder uriBuilder = new URIBuilder(fullUrl);
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }

        HttpPost post = null;
        HttpResponse response = null;
        try {
            URI uri = uriBuilder.build();
            post  = new HttpPost(uri);
            post.setHeader("Accept", "application/json");

            // Jackson turns the body into a map of its properties; for example, a bean with name
            // "a" and size 3 becomes {name=a, size=3} and is sent as name=a&size=3.
            @SuppressWarnings("unchecked")
            Map<String,Object> urlParams = mapper.convertValue(body, Map.class);

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Each value is sent through toString, so a nested object appears as its map's
            // toString text. A null property makes toString throw, which the general catch wraps
            // in IllegalArgumentException.
            for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
                        entry.getValue().toString()));
            }
            //url-encode the body fields as form parameters
            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8);
            post.setEntity(entity);

            // Caller headers come after Accept, so they can replace it; the form entity supplies
            // the content type.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    post.setHeader(header.getKey(), header.getValue());
                }
            }

            response = httpClient.execute(post, HttpClientContext.create());

            processResponseStatus(response);

            if (responseClass == null) {
                return null;
            }

            if (responseClass == null) {
                return null;
            }

            // Only a Class is taken here, so String is detected on the class itself rather than on
            // a JavaType.
            if (responseClass.getCanonicalName()
                    .equals("java.lang.String")) {
                return (T) IOUtils.toString(response.getEntity().getContent(),StandardCharsets.UTF_8);
            } else {
                return (T) mapper.readValue(response.getEntity().getContent(),
                        responseClass);
            }
        } catch (RequestFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
            if (post != null) {
                post.releaseConnection();
            }
        }
    }

    //put
    public <T> T put(URI fullUrl, Object body, TypeReference<T> responseTypeReferenece,
                     Map<String, String> parameters,
                     Map<String,String> headers) throws RequestFailedException {
        return put(fullUrl, body,
                mapper.getTypeFactory().constructType(responseTypeReferenece),
                parameters,
                headers);
    }

    public <T> T put(URI fullUrl, Object body, Class<T> responseClass,
                     Map<String, String> parameters,
                     Map<String,String> headers) throws RequestFailedException {
        return put(fullUrl, body, mapper.constructType(responseClass),
                parameters,
                headers);
    }

    public <T> T put(URI fullUrl, Object body, JavaType responseType,
                     Map<String, String> parameters,
                     Map<String,String> headers) throws RequestFailedException {
        // Unlike post, the whole body is serialized to a JSON string first and sent as a
        // StringEntity that carries the JSON content type.
        URIBuilder uriBuilder = new URIBuilder(fullUrl);
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                uriBuilder.setParameter(entry.getKey(), entry.getValue());
            }
        }

        HttpPut put = null;
        HttpResponse response = null;
        try {
            URI uri = uriBuilder.build();

            put = new HttpPut(uri);
            put.setHeader("Accept", "application/json");

            HttpEntity entity = new StringEntity(mapper.writeValueAsString(body),
                    ContentType.APPLICATION_JSON);
            put.setEntity(entity);

            // Caller headers are applied after Accept, so a caller's Accept header replaces the
            // default.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    put.setHeader(header.getKey(), header.getValue());
                }
            }

            response = httpClient.execute(put, HttpClientContext.create());

            processResponseStatus(response);

            if (responseType == null) {
                return null;
            }

            if (responseType.getRawClass()
                    .getCanonicalName()
                    .equals("java.lang.String")) {
                return (T) IOUtils.toString(response.getEntity().getContent(),StandardCharsets.UTF_8);
            } else {
                return (T) mapper.readValue(response.getEntity().getContent(),
                        responseType);
            }
        } catch (IOException | URISyntaxException e) {
            // Only IOException, which covers Jackson processing errors, and URISyntaxException are
            // wrapped. RequestFailedException and runtime exceptions pass through unchanged.
            throw new IllegalArgumentException(e);
        } finally {
            if (response != null) {
                EntityUtils.consumeQuietly(response.getEntity());
            }
            if (put != null) {
                put.releaseConnection();
            }
        }
    }

    /**
     * Callback that writes a request body to the given stream; it may throw any exception, and
     * post wraps it in IllegalArgumentException.
     */
    @FunctionalInterface
    public interface PostDataWriter {
        void write(OutputStream outputStream) throws Exception;
    }

    /**
     * The new client is built and assigned before the old one is closed, so the field never points
     * at a closed client; a failure to close is only logged.
     */
    public void useProxy(HttpProxyConfig proxy){
        CloseableHttpClient previousClient = this.httpClient;
        this.httpClient = createNewClient(proxy);
        if (previousClient != null) {
            try {
                previousClient.close();
            } catch (IOException e) {
                logger.warn("Failed to close previous HTTP client", e);
            }
        }
    }

    private HttpClient createNewClient(){
        return createNewClient(null);
    }

    /**
     * Builds a client with connect, pool-lease and socket timeouts of 1200000 ms (20 minutes), a
     * pooling connection manager and both retry hooks. A proxy is added only when the config is
     * present and enabled.
     */
    private CloseableHttpClient createNewClient(HttpProxyConfig proxy){
        int retryCount = 0;
        RequestConfig.Builder requestBuilder = RequestConfig.custom()
                .setConnectTimeout(1200000)
                .setConnectionRequestTimeout(1200000)
                .setSocketTimeout(1200000);

        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        // Increase max total connection to 200
        cm.setMaxTotal(200);
        // Increase default max connection per route to 20
        cm.setDefaultMaxPerRoute(20);

        // Built with a retry count of 0 and requestSentRetryEnabled false, so the decision comes
        // from DefaultHttpRequestRetryHandler's own rules under those settings.
        HttpRequestRetryHandler httpRequestRetryHandler = new CustomHttpRequestRetryHandler(0);

        //retry strategy for 5xx responses with a 10 second interval, limited to an execution count of 0
        ServiceUnavailableRetryStrategy serviceUnavailableRetryStrategy = new ServiceUnavailableRetryStrategy() {
            @Override public boolean retryRequest(final HttpResponse response, final int executionCount, final HttpContext context) {
                // The status class comes from integer division (for example, 503 / 100 == 5); the
                // flag also requires executionCount to be at most 0.
                boolean flag = executionCount <= 0 && response.getStatusLine().getStatusCode() / 100 == 5;
                if (flag) {
                    final HttpClientContext clientContext = HttpClientContext.adapt(context);
                    clientContext.getRequest();
                }

                return flag;
            }

            @Override public long getRetryInterval() {
                return 10000;
            }
        };

        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .setDefaultRequestConfig(requestBuilder.build())
                .setConnectionManager(cm)
                .setRetryHandler(httpRequestRetryHandler)
                .setServiceUnavailableRetryStrategy(
                        serviceUnavailableRetryStrategy);

        // Without a config, or when getEnabled is false, the client connects directly.
        if (proxy != null && proxy.getEnabled()){
            logger.info(String.format("Setting proxy for HTTP: host %s, port %d", proxy.getHost(),
                    proxy.getPort()));

            httpClientBuilder.setProxy(new HttpHost(proxy.getHost(), proxy.getPort()));

            String username = proxy.getUsername();
            String password = proxy.getPassword();
            // Credentials are registered only when both username and password are non-empty, and
            // they are scoped to the proxy's host and port.
            if (!isNullOrEmpty(username) && !isNullOrEmpty(password)) {
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()), creds);
                httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
                httpClientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
            }
        }

        return httpClientBuilder.build();
    }

    private boolean isNullOrEmpty(String string){
        if (string == null || string.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Extends the default I/O retry handler, defers the retry decision to it and returns that
     * decision unchanged.
     */
    private class CustomHttpRequestRetryHandler extends DefaultHttpRequestRetryHandler{
        private int retryCount;

        protected CustomHttpRequestRetryHandler(int retryCount) {
            super(retryCount, false);
            this.retryCount = retryCount;
        }

        @Override public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

            boolean flag = super.retryRequest(exception, executionCount, context);

            if(flag){
                final HttpClientContext clientContext = HttpClientContext.adapt(context);
                clientContext.getRequest();
            }

            return flag;
        }
    }

    /**
     * Maps a non-2xx status to a FailureType and throws with the reason phrase and, when it can be
     * read, the response body. Examples: 401 or 403 gives UNAUTHORIZED, 404 gives NOT_FOUND, 302
     * gives NETWORKING, 429 gives CLIENT_ERROR, 503 gives SERVER_ERROR, and a 1xx status stays
     * UNKNOWN.
     */
    private void processResponseStatus(HttpResponse response)
            throws RequestFailedException {
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode / 100 != 2) {
            FailureType type = FailureType.UNKNOWN;

            // Specific codes are tested before their class, so 404 becomes NOT_FOUND rather than
            // CLIENT_ERROR.
            if (statusCode == 401 || statusCode == 403) {
                type = FailureType.UNAUTHORIZED;
            } else if (statusCode == 404) {
                type = FailureType.NOT_FOUND;
            } else if (statusCode / 100 == 3) {
                type = FailureType.NETWORKING;
            } else if (statusCode / 100 == 4) {
                type = FailureType.CLIENT_ERROR;
            } else if (statusCode / 100 == 5) {
                type = FailureType.SERVER_ERROR;
            }

            // If the body cannot be read, for example because the response has no entity,
            // failureBody stays null and the exception is still thrown.
            String failureBody = null;
            try {
                failureBody = IOUtils.toString(response.getEntity().getContent());
            } catch (Exception e) {
            }

            throw new RequestFailedException(response.getStatusLine().getReasonPhrase(),
                    type, failureBody);
        }
    }
}
