// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution;

public abstract class Executor {
  public abstract String getId();

  public String getActionName() {
    return getId();
  }
}
