// Stand-in for the IDE platform: the outcome of running an action: its result or what it threw.
package com.intellij.openapi.application;

public class RunResult<T> extends Result<T> {
  private BaseActionRunnable<T> myActionRunnable;
  private Throwable myThrowable;

  protected RunResult() {
  }

  public RunResult(BaseActionRunnable<T> action) {
    myActionRunnable = action;
  }

  /** Runs the action, keeping what it throws. */
  public RunResult<T> run() {
    try {
      myActionRunnable.run(this);
    }
    catch (Throwable t) {
      myThrowable = t;
    }
    finally {
      myActionRunnable = null;
    }
    return this;
  }

  public T getResultObject() {
    return myResult;
  }

  /** Throws what the action threw (unchecked as it is, checked wrapped). */
  public RunResult<T> throwException() {
    if (myThrowable instanceof RuntimeException) throw (RuntimeException)myThrowable;
    if (myThrowable instanceof Error) throw (Error)myThrowable;
    if (myThrowable != null) throw new RuntimeException(myThrowable);
    return this;
  }

  public Throwable getThrowable() {
    return myThrowable;
  }
}
