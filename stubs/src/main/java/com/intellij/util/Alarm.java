// Stand-in for the IDE platform: runs requests after a delay on a pooled thread (the "Swing" thread here is a single
// worker thread too); cancelled with the parent disposable.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm implements Disposable {
  public enum ThreadToUse {
    SWING_THREAD,
    POOLED_THREAD
  }

  /**
   * One thread serves every Alarm instance, so a request that runs long holds back the requests of
   * all other alarms. The platform runs pooled-thread requests on its shared application pool
   * instead.
   */
  private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "Alarm");
    t.setDaemon(true);
    return t;
  });

  private final List<ScheduledFuture<?>> myRequests = new CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

  public Alarm() {
    this(ThreadToUse.SWING_THREAD);
  }

  public Alarm(ThreadToUse threadToUse) {
  }

  public Alarm(Disposable parentDisposable) {
    this(ThreadToUse.SWING_THREAD, parentDisposable);
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    if (parentDisposable != null) Disposer.register(parentDisposable, this);
  }

  public void addRequest(Runnable request, long delayMillis) {
    if (myDisposed) return;
    ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
    self[0] = EXECUTOR.schedule(() -> {
      myRequests.remove(self[0]);
      request.run();
    }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    myRequests.add(self[0]);
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, (long)delayMillis);
  }

  /** Waits until the requests already due have run (the host's pause between two typed commands). */
  public static void awaitDueRequests() throws Exception {
    EXECUTOR.schedule(() -> {}, 0, TimeUnit.MILLISECONDS).get();
  }

  public int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> future : myRequests) {
      if (future.cancel(false)) count++;
    }
    myRequests.clear();
    return count;
  }

  public int getActiveRequestCount() {
    int count = 0;
    for (ScheduledFuture<?> future : myRequests) {
      if (!future.isDone()) count++;
    }
    return count;
  }

  public boolean isEmpty() {
    return getActiveRequestCount() == 0;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    cancelAllRequests();
  }
}
