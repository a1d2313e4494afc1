// Stand-in for the IDE platform: the base of project tasks.
package com.intellij.task.impl;

import com.intellij.task.ProjectTask;

public abstract class AbstractProjectTask implements ProjectTask {
  @Override
  public String getPresentableName() {
    return getClass().getSimpleName();
  }
}
