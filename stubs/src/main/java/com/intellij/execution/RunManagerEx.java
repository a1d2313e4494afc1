// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

import java.util.List;

public abstract class RunManagerEx extends RunManager {
  public abstract void setBeforeRunTasks(RunConfiguration configuration, List<? extends BeforeRunTask<?>> tasks);
}
