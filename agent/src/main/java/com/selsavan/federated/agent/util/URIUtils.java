package com.selsavan.federated.agent.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

/**
 * This class holds all functions related to the composition of URI
 */
public class URIUtils {
    /**
     * Builds a URI with the given parameters
     * @param scheme scheme to use on the URI (Example: https)
     * @param host host to use on the URI
     * @param path path to use on the URI (Example: /v1/devices)
     * @return URI
     * @throws URISyntaxException if the path is invalid
     */
    public static URI buildURI(String scheme, String host, String path) throws URISyntaxException {
        URIBuilder builder = new URIBuilder();
        builder.setScheme(scheme);
        builder.setHost(host);
        builder.setPath(path);
        return builder.build();
    }

    /**
     * Extracts the domain from an URL. Here are some examples for this function.<br>
     *  - http://www.google.com/test -> www.google.com <br>
     *  - http://www.google.com -> www.google.com <br>
     *  - www.google.com -> www.google.com <br>
     *  - www.google.com/test -> www.google.com <br>
     * @param url url string to process
     * @return url of the domain
     */
    public static String extractDomain(String url) {
        // Null input returns null rather than throwing.
        if(url == null){
            return null;
        }
        String domain = url.trim();
        if(url.contains("/")){
            if(domain.toLowerCase().startsWith("http")){
                final String[] protocolParts = domain.split("//");
                if (protocolParts.length >= 2) {
                    domain = protocolParts[1];
                }
            }
            if(domain.contains("/")){
                final String[] pathParts = domain.split("/");
                // A leading slash leaves an empty first part, so the value is returned whole:
                // "/test" stays "/test".
                if(pathParts[0].length() > 0){
                    domain = pathParts[0];
                }
            }
        }
        return domain;
    }
}
