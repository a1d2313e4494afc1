// Stand-in for the IDE platform: executors of the application's thread pool.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutorUtil {
  private AppExecutorUtil() {
  }

  private static final ExecutorService APP_EXECUTOR = createBoundedApplicationPoolExecutor("Application pool", Math.max(2, Runtime.getRuntime().availableProcessors()));

  /** The application's shared pool (daemon threads). */
  public static ExecutorService getAppExecutorService() {
    return APP_EXECUTOR;
  }

  /** An executor that runs at most maxThreads tasks at once, in daemon threads named after it. */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    AtomicInteger count = new AtomicInteger();
    ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), r -> {
      Thread thread = new Thread(r, name + " " + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    });
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}
