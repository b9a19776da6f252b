package com.selsavan.federated.agent.adapter;

import java.util.List;

/**
 * Port ranges that adapters may connect to; an empty list allows every port.
 */
@FunctionalInterface
public interface PortRangeWhitelistProvider {

    List<PortRange> getPortRangeWhitelist();

    class PortRange {

        private final Integer lowerPort;
        private final Integer upperPort;

        public PortRange(Integer lowerPort, Integer upperPort) {
            this.lowerPort = lowerPort;
            this.upperPort = upperPort;
        }

        /**
         * Both ends are included; a null port is in no range.
         */
        public boolean isInRange(Integer port) {
            return port != null && port >= lowerPort && port <= upperPort;
        }

        @Override
        public String toString() {
            return lowerPort.equals(upperPort) ? String.valueOf(lowerPort) : lowerPort + "-" + upperPort;
        }
    }
}
