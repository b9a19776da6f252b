package com.selsavan.federated.agent.bean;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/** Agent configuration for async tasks. */
@Configuration
@EnableAsync
public class AsyncConfig {

  /**
   * Used to configure the TaskExecutor bean used to handle asynchronous requests.
   *
   * @param corePoolSize The initial number of threads. Defaults to 10.
   * @param maxPoolSize The maximum number of threads. Defaults to 200.
   * @param queueCapacity The maximum queue capacity. Defaults to 0.
   * @param allowCoreThreadTimeOut If the core thread count should expire after thread timeout has
   *     completed. Defaults to false.
   * @return The task executor.
   */
  @Bean
  public TaskExecutor asyncExecutor(
      @Value("${domo.agent.core-pool-size:10}") int corePoolSize,
      @Value("${domo.agent.max-pool-size:200}") int maxPoolSize,
      @Value("${domo.agent.queue-capacity:0}") int queueCapacity,
      @Value("${domo.agent.allow-core-thread-time-out:false}") boolean allowCoreThreadTimeOut) {
    // With the default queue capacity of 0, ThreadPoolTaskExecutor uses a SynchronousQueue. Tasks
    // then start new threads up to maxPoolSize (200 by default), and further tasks are rejected
    // with TaskRejectedException rather than queued.
    ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
    executor.setCorePoolSize(corePoolSize);
    executor.setMaxPoolSize(maxPoolSize);
    executor.setQueueCapacity(queueCapacity);
    // When this is false, the core threads stay alive even while idle.
    executor.setAllowCoreThreadTimeOut(allowCoreThreadTimeOut);
    // This creates the underlying thread pool now, so the executor can accept tasks as soon as it
    // is returned.
    executor.initialize();
    return executor;
  }

  /**
   * Executor used by the Apache HTTP client. This is a cached thread pool, which creates threads
   * as needed and reuses idle ones.
   *
   * @return An {@link ExecutorService} that will generate names for the threads used by the Apache
   *     client.
   */
  @Bean
  public ExecutorService apacheHttpExecutor() {
    // The pool has no upper bound on threads, and idle threads are discarded after 60 seconds.
    // Threads are named apache-client-executor-thread-0, -1, and so on.
    return Executors.newCachedThreadPool(
        new ThreadFactoryBuilder().setNameFormat("apache-client-executor-thread-%d").build());
  }
}
