/*
 * Executes a POST whose request object is held by a piped output stream, as a Callable that
 * returns the response. Both ends of the pipe are closed on every path. Close failures are either
 * attached to the request error or thrown in place of a successful response.
 */
package com.selsavan.federated.agent.http;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

class HttpPOSTExecutionRunner
    implements Callable<CloseableHttpResponse>
{
  private final CloseableHttpClient httpclient;
  private final PipedApacheClientOutputStream pos;

  public HttpPOSTExecutionRunner(PipedApacheClientOutputStream pos, CloseableHttpClient httpClient)
  {
    this.pos = pos;
    this.httpclient = httpClient;
  }

  @Override
  public CloseableHttpResponse call()
      throws Exception
  {
    CloseableHttpResponse response = null;
    try {
      response = httpclient.execute(pos.getPostObject());
      return response;
    }
    catch (Exception e) {
      // Close failures are added as suppressed, so the original execution error is what
      // propagates.
      try {
        pos.getConnectedInputStream().close();
      }
      catch (IOException failedToCloseInputStream) {
        e.addSuppressed(failedToCloseInputStream);
      }
      try {
        pos.close();
      }
      catch (IOException failedToCloseOutputStream) {
        e.addSuppressed(failedToCloseOutputStream);
      }
      throw e;
    }
    finally {
      // Runs on success too, and closes both ends again after the catch block has already done so
      // on failure.
      IOException ioEx = null;
      try {
        pos.getConnectedInputStream().close();
      }
      catch (IOException failedToCloseInputStream) {
        ioEx = failedToCloseInputStream;
      }
      try {
        pos.close();
      }
      catch (IOException failedToCloseOutputStream) {
        // If both closes fail, only this one is thrown.
        ioEx = failedToCloseOutputStream;
      }
      // The response is non-null only when execute succeeded; it is closed so it does not leak
      // before the IOException replaces the return value.
      if (null != ioEx && null != response) {
        try {
          response.close();
        }
        catch (IOException failedToCloseResponse) {
          ioEx.addSuppressed(failedToCloseResponse);
        }
        throw ioEx;
      }
    }
  }
}
