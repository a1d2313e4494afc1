// Stand-in for the IDE platform: a project's roots (its folder and the roots the workspaces collected) and the file
// index over them.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectRootManager {
  private static final Map<Project, ProjectRootManager> ourInstances = new ConcurrentHashMap<>();

  private final ProjectFileIndex myFileIndex;

  protected ProjectRootManager(Project project) {
    myFileIndex = new ProjectFileIndex(project);
  }

  public static ProjectRootManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, ProjectRootManager::new);
  }

  public ProjectFileIndex getFileIndex() {
    return myFileIndex;
  }
}
