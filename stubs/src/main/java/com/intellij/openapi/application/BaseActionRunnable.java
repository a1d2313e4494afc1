// Stand-in for the IDE platform: an action object whose run method sets a result (the older read/write action form),
// run as a read action (ReadAction) or a write action (the others).
package com.intellij.openapi.application;

public abstract class BaseActionRunnable<T> {
  protected abstract void run(Result<T> result) throws Throwable;

  /** Runs the action and gives its result; what it throws is thrown again. */
  public RunResult<T> execute() {
    boolean write = !(this instanceof ReadAction);
    Application.enter(write);
    try {
      return new RunResult<>(this).run().throwException();
    }
    finally {
      Application.exit(write);
    }
  }
}
