// Stand-in for the IDE platform: the keys of the imported project and module data.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;

public final class ProjectKeys {
  public static final Key<ProjectData> PROJECT = Key.create(ProjectData.class, 50);
  public static final Key<ModuleData> MODULE = Key.create(ModuleData.class, 70);

  private ProjectKeys() {
  }
}
