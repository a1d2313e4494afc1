// Stand-in for the IDE platform: the task that builds one buildable element (incrementally or all of it).
package com.intellij.task.impl;

import com.intellij.openapi.roots.ProjectModelBuildableElement;
import com.intellij.task.ProjectModelBuildTask;

public class ProjectModelBuildTaskImpl<T extends ProjectModelBuildableElement> extends AbstractProjectTask implements ProjectModelBuildTask<T> {
  private final T myBuildableElement;
  private final boolean myIsIncrementalBuild;

  public ProjectModelBuildTaskImpl(T buildableElement, boolean isIncrementalBuild) {
    myBuildableElement = buildableElement;
    myIsIncrementalBuild = isIncrementalBuild;
  }

  @Override
  public T getBuildableElement() {
    return myBuildableElement;
  }

  @Override
  public boolean isIncrementalBuild() {
    return myIsIncrementalBuild;
  }
}
