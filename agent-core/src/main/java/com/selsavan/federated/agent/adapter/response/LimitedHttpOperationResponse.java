/*
 * Sends response bytes through a CacheableOutputStream, so the same output is also collected, and
 * lets callers ask whether that collected copy stayed within its size limit.
 */
package com.selsavan.federated.agent.adapter.response;

import com.selsavan.federated.agent.adapter.processor.CacheableOutputStream;
import com.google.gson.Gson;

public class LimitedHttpOperationResponse extends HttpOperationResponse {
    private CacheableOutputStream cacheableOutputStream;
    public LimitedHttpOperationResponse(CacheableOutputStream out, Gson gson) {
        // The CacheableOutputStream is both the parent's output stream and the object queried by
        // isCacheable.
        super(out, gson);
        cacheableOutputStream = out;
    }

    public boolean isCacheable() {
        return cacheableOutputStream.isCacheable();
    }
}
