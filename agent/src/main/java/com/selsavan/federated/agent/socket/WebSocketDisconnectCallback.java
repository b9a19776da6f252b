package com.selsavan.federated.agent.socket;

/**
 *
 * Interface to indicate once a WebSocket is disconnected. It will execute an external function when the disconnection occurs.
 *
 */
public interface WebSocketDisconnectCallback {

    /**
     * Handles a WebSocket disconnection
     */
    void handleWebSocketDisconnect();
}
