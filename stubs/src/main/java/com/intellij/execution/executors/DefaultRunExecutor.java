// Stand-in for the IDE platform: the Run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/**
 * Only the id is set, so getActionName also gives "Run".
 */
public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }
}
