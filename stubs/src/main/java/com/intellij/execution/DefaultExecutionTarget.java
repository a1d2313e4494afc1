// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

import javax.swing.Icon;

public class DefaultExecutionTarget extends ExecutionTarget {
  public static final ExecutionTarget INSTANCE = new DefaultExecutionTarget();

  @Override
  public String getId() {
    return "default_target";
  }

  @Override
  public String getDisplayName() {
    return "Default";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
