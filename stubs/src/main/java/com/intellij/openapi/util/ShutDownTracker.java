// Stand-in for the IDE platform: tasks run when the process ends (a JVM shutdown hook).
package com.intellij.openapi.util;

import java.util.ArrayDeque;
import java.util.Deque;

public final class ShutDownTracker {
  private static final ShutDownTracker INSTANCE = new ShutDownTracker();
  private final Deque<Runnable> myTasks = new ArrayDeque<>();

  private ShutDownTracker() {
    Runtime.getRuntime().addShutdownHook(new Thread(this::runTasks, "Shutdown tasks"));
  }

  public static ShutDownTracker getInstance() {
    return INSTANCE;
  }

  public synchronized void registerShutdownTask(Runnable task) {
    myTasks.addLast(task);
  }

  private void runTasks() {
    Runnable task;
    while ((task = poll()) != null) {
      try {
        task.run();
      }
      catch (Throwable ignored) {
      }
    }
  }

  private synchronized Runnable poll() {
    return myTasks.pollLast();
  }
}
