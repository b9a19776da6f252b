package com.selsavan.federated.agent.bean;

import com.selsavan.federated.agent.http.HttpProxyConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

/** Proxy configuration for Domo connection. */
@ConfigurationProperties("domo.proxy")
public class DomoProxyConfiguration extends HttpProxyConfig {}
