// Stand-in for the IDE platform: handles queued items one at a time, in order, on a pooled thread.
package com.intellij.util.concurrency;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class QueueProcessor<T> {
  public static QueueProcessor<Runnable> createRunnableQueueProcessor() {
    return new QueueProcessor<>(Runnable::run);
  }

  private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "QueueProcessor");
    t.setDaemon(true);
    return t;
  });

  private final Consumer<? super T> myProcessor;
  private final Deque<T> myQueue = new ArrayDeque<>();
  private boolean myRunning;

  private static final java.util.Set<QueueProcessor<?>> ourAll =
    java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

  public QueueProcessor(Consumer<? super T> processor) {
    myProcessor = processor;
    ourAll.add(this);
  }

  /** Waits until every queue processor made so far has handled its items (the host waits so before a command). */
  public static void waitForAll() {
    List<QueueProcessor<?>> all;
    synchronized (ourAll) {
      all = new java.util.ArrayList<>(ourAll);
    }
    for (QueueProcessor<?> processor : all) processor.waitFor();
  }

  public void add(T item) {
    synchronized (myQueue) {
      myQueue.addLast(item);
      if (myRunning) return;
      myRunning = true;
    }
    POOL.execute(this::drain);
  }

  public void addFirst(T item) {
    synchronized (myQueue) {
      myQueue.addFirst(item);
      if (myRunning) return;
      myRunning = true;
    }
    POOL.execute(this::drain);
  }

  private void drain() {
    while (true) {
      T item;
      synchronized (myQueue) {
        item = myQueue.pollFirst();
        if (item == null) {
          myRunning = false;
          myQueue.notifyAll();
          return;
        }
      }
      try {
        myProcessor.accept(item);
      }
      catch (Throwable t) {
        com.intellij.openapi.diagnostic.Logger.getInstance(QueueProcessor.class).error(t);
      }
    }
  }

  public void clear() {
    synchronized (myQueue) {
      myQueue.clear();
    }
  }

  /** Whether items wait that the worker has not taken yet. */
  public boolean hasPendingItemsToProcess() {
    synchronized (myQueue) {
      return !myQueue.isEmpty();
    }
  }

  public boolean isEmpty() {
    synchronized (myQueue) {
      return myQueue.isEmpty() && !myRunning;
    }
  }

  /** Waits until every queued item was handled. */
  public void waitFor() {
    synchronized (myQueue) {
      while (myRunning || !myQueue.isEmpty()) {
        try {
          myQueue.wait(100);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
