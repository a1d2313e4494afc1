// Stand-in for the IDE platform: cancellation checks of the running process. A check throws when the thread's
// progress indicator (set by runProcess) was cancelled or the running thread has been interrupted.
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  public static void checkCanceled() throws ProcessCanceledException {
    if (Thread.currentThread().isInterrupted()) throw new ProcessCanceledException();
    ProgressIndicator indicator = INDICATOR.get();
    if (indicator != null && indicator.isCanceled()) throw new ProcessCanceledException();
  }

  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> INDICATOR = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** The indicator of the process running on this thread, null outside one. */
  public ProgressIndicator getProgressIndicator() {
    return INDICATOR.get();
  }

  public static ProgressIndicator getGlobalProgressIndicator() {
    return INDICATOR.get();
  }

  /** Runs the process with the indicator as this thread's current one. */
  public void runProcess(Runnable process, ProgressIndicator indicator) {
    ProgressIndicator old = INDICATOR.get();
    INDICATOR.set(indicator);
    try {
      if (indicator != null && !indicator.isRunning()) indicator.start();
      process.run();
    }
    finally {
      INDICATOR.set(old);
    }
  }

  public <T> T runProcess(com.intellij.openapi.util.Computable<T> process, ProgressIndicator indicator) {
    Object[] result = new Object[1];
    runProcess(() -> result[0] = process.compute(), indicator);
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  /** Runs the task at once on this thread with a fresh indicator (see Task). */
  public void run(Task task) {
    EmptyProgressIndicator indicator = new EmptyProgressIndicator();
    indicator.start();
    try {
      task.runWith(indicator);
    }
    finally {
      indicator.stop();
    }
  }

  public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
    task.runWith(indicator);
  }

  /**
   * Runs the computation as the platform's modal progress does: on a pooled thread under a fresh indicator (no dialog
   * is shown), the calling thread waiting for it; what it throws is thrown here.
   */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(com.intellij.openapi.util.ThrowableComputable<T, E> process,
                                                                       String progressTitle, boolean canBeCanceled,
                                                                       com.intellij.openapi.project.Project project) throws E {
    Object[] result = new Object[2];
    java.util.concurrent.Future<?> future = com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
      EmptyProgressIndicator indicator = new EmptyProgressIndicator();
      INDICATOR.set(indicator);
      try {
        indicator.start();
        result[0] = process.compute();
      }
      catch (Throwable e) {
        result[1] = e;
      }
      finally {
        indicator.stop();
        INDICATOR.remove();
      }
    });
    try {
      future.get();
    }
    catch (InterruptedException | java.util.concurrent.ExecutionException e) {
      throw new ProcessCanceledException(e);
    }
    if (result[1] instanceof RuntimeException) throw (RuntimeException)result[1];
    if (result[1] instanceof Error) throw (Error)result[1];
    @SuppressWarnings("unchecked") E e = (E)result[1];
    if (e != null) throw e;
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }
}
