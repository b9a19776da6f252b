package com.selsavan.federated.agent.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host checks for the connection filters. A host name is resolved and every address it has is
 * tested.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True for loopback, private (10/8, 172.16/12, 192.168/16), link-local, wildcard, shared
     * (100.64/10) and IPv6 unique-local (fc00::/7) addresses, and for a host that does not
     * resolve. False for a null host.
     */
    public static boolean isPrivateIp(String hostname) {
        if (hostname == null || hostname.trim().isEmpty()) {
            return false;
        }
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(hostname.trim());
        } catch (UnknownHostException e) {
            return true;
        }
        for (InetAddress address : addresses) {
            byte[] bytes = address.getAddress();
            boolean shared = address instanceof Inet4Address && (bytes[0] & 0xff) == 100 && (bytes[1] & 0xc0) == 64;
            boolean uniqueLocal = bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
            if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                || address.isAnyLocalAddress() || shared || uniqueLocal) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the host equals a whitelist entry, or an address it resolves to equals an entry or
     * starts with an entry followed by a dot: "10.1" allows 10.1.2.3 but not 10.10.2.3. False for
     * a null host.
     */
    public static boolean isWhitelistedIpAddress(String hostname, List<String> whitelist) {
        if (hostname == null || whitelist == null) {
            return false;
        }
        List<String> candidates = new ArrayList<>();
        candidates.add(hostname.trim());
        try {
            for (InetAddress address : InetAddress.getAllByName(hostname.trim())) {
                candidates.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            // only the literal host name is compared
        }
        for (String entry : whitelist) {
            if (entry == null || entry.trim().isEmpty()) {
                continue;
            }
            String prefix = entry.trim();
            for (int i = 0; i < candidates.size(); i++) {
                String candidate = candidates.get(i);
                if (candidate.equalsIgnoreCase(prefix)
                    || (i > 0 && candidate.startsWith(prefix.endsWith(".") ? prefix : prefix + "."))) {
                    return true;
                }
            }
        }
        return false;
    }
}
