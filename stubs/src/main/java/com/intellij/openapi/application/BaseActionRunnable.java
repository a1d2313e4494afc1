// Stand-in for the IDE platform: an action object whose run method sets a result (the older read/write action form).
package com.intellij.openapi.application;

public abstract class BaseActionRunnable<T> {
  protected abstract void run(Result<T> result) throws Throwable;

  /** Runs the action and gives its result; what it throws is thrown again. */
  public RunResult<T> execute() {
    return new RunResult<>(this).run().throwException();
  }
}
