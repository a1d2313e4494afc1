// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

import javax.swing.Icon;

/**
 * Targets are equal by class and id, and canRun and isReady always return true.
 */
public abstract class ExecutionTarget {
  public abstract String getId();

  public abstract String getDisplayName();

  public abstract Icon getIcon();

  public String getGroupName() {
    return null;
  }

  public boolean canRun(RunConfiguration configuration) {
    return true;
  }

  public boolean isReady() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((ExecutionTarget)o).getId().equals(getId());
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }
}
