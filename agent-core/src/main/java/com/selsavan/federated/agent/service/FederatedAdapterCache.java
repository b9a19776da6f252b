/*
 * Caches connected FederatedAdapter instances under keys built by getCacheKey, expiring each entry
 * a fixed time after it was written, and disconnects an adapter whenever its entry leaves the
 * cache. Writes through put, putAll and get also record the key in a concurrent set, and the
 * removal listener drops it again. That set lets invalidateKeysWithPrefix find every key sharing a
 * customer, config ID and config type and invalidate them in one call. All other operations go
 * straight to the Guava cache through delegate().
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.adapter.FederatedAdapter;
import com.selsavan.federated.agent.model.CommonRequestProperties;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.ForwardingCache;
import com.google.common.cache.RemovalListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * This class wraps a Guava Cache, but with extra functionality for keeping track of keys so that cached objects esp. jdbc adapters can be
 * invalidated in a cleaner and more complete way than just invalidating a single key or invalidating all.
 */
public class FederatedAdapterCache extends ForwardingCache<String, FederatedAdapter> {

  /**
   * A key leaves this set only through the removal listener, and only once the cache no longer
   * holds it.
   */
  private Set<String> keys = ConcurrentHashMap.newKeySet();

  private Cache<String, FederatedAdapter> delegate;

  public FederatedAdapterCache(long cacheTtlMs, Logger logger, boolean recordStatistics) {
    // The listener lambda is created before delegate is assigned, but it reads this.delegate only
    // when a removal happens, after build has run.
    CacheBuilder<String, FederatedAdapter> builder = CacheBuilder.newBuilder()
        .removalListener(this.buildCacheRemovalListener(logger))
        .expireAfterWrite(cacheTtlMs,
            TimeUnit.MILLISECONDS);
    if (recordStatistics) {
      builder = builder.recordStats();
    }
    this.delegate = builder.build();
  }

  public Cache<String, FederatedAdapter> getCache() {
    return this.delegate;
  }

  @Override
  public void put(String key, FederatedAdapter value) {
    this.keys.add(key);
    super.put(key, value);
  }

  @Override
  public void putAll(Map<? extends String, ? extends FederatedAdapter> m) {
    this.keys.addAll(m.keySet());
    super.putAll(m);
  }

  @Override
  public FederatedAdapter get(String key, Callable<? extends FederatedAdapter> valueLoader) throws ExecutionException {
    // The key is added before loading and again after. This keeps it tracked even if a removal
    // notification for the same key took it out of the set while the value loaded.
    this.keys.add(key);
    FederatedAdapter value = super.get(key, valueLoader);
    this.keys.add(key);
    return value;
  }

  public void invalidateKeysWithPrefix(String customer, String configId, String configType) {
    if (null == configId || null == configType) {
      return;
    }

    // Invalidating through the delegate fires the removal listener for each entry, which
    // disconnects the adapter and untracks the key. Example: customer c1, configId 42 and type
    // TEMPLATE give the prefix c1_42_TEMPLATE, matching every per-user key such as
    // c1_42_TEMPLATE_u7.
    this.delegate.invalidateAll(this.keys.stream()
            .filter(key -> key.startsWith(customer + "_" + configId + "_" + configType)).collect(Collectors.toSet()));
  }

  public RemovalListener<String, FederatedAdapter> buildCacheRemovalListener(Logger logger) {
    // Runs for every removal cause, including expiry and replacement, so a replaced adapter is
    // disconnected as well.
    return notification -> {
      // A key whose entry was replaced, not removed, stays tracked.
      if (!this.delegate.asMap().containsKey(notification.getKey())) {
        this.keys.remove(notification.getKey());
      }
      FederatedAdapter adapter = notification.getValue();
      // Parts 0 to 2 are customer, configId and configType, in the order getCacheKey writes them.
      String[] keyParts = notification.getKey().split("_");
      logger.info("Disconnecting adapter: " + adapter.getAdapterMetadata().getAdapterType() + ", customer: " + keyParts[0]
              + ", configId: " + keyParts[1] + ", configType: " + keyParts[2]);

      adapter.disconnectAdapter();
      logger.info("Successfully disconnected adapter: " + adapter.getAdapterMetadata().getAdapterType() + ", customer: "
                      + keyParts[0] + ", configId: " + keyParts[1] + ", configType: " + keyParts[2]);
    };
  }

  /**
   * ForwardingCache sends every call not overridden here, such as getIfPresent and invalidate, to
   * this cache.
   */
  @Override
  protected Cache<String, FederatedAdapter> delegate() {
    return this.delegate;
  }

  /**
   * Builds customer_configId_configType and appends _userId for TEMPLATE configs, so each user
   * gets a separate adapter; c1, 42, TEMPLATE and u7 give c1_42_TEMPLATE_u7. A TEMPLATE request
   * whose user ID is null or the text "null" is rejected with IllegalArgumentException.
   */
  public String getCacheKey(CommonRequestProperties request) {
    StringBuilder builder = new StringBuilder().append(request.getCustomer()).append("_")
        .append(request.getConfigId()).append("_").append(request.getConfigType());
    if ("TEMPLATE".equals(request.getConfigType())) {
      if (null == request.getUserId() || "null".equals(request.getUserId())) {
        throw new IllegalArgumentException("No user ID provided");
      }
      builder.append("_").append(request.getUserId());
    }
    return builder.toString();
  }
}
