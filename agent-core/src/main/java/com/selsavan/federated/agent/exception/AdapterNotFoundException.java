package com.selsavan.federated.agent.exception;

/**
 * No adapter answers a key. It is checked, so the adapter cache hands it on inside an
 * ExecutionException and the service answers 400.
 */
public class AdapterNotFoundException extends Exception {

    public AdapterNotFoundException(String message) {
        super(message);
    }
}
