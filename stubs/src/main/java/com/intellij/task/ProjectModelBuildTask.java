// Stand-in for the IDE platform: a project task that builds one buildable element of the project model.
package com.intellij.task;

import com.intellij.openapi.roots.ProjectModelBuildableElement;

public interface ProjectModelBuildTask<T extends ProjectModelBuildableElement> extends ProjectTask {
  T getBuildableElement();

  boolean isIncrementalBuild();
}
