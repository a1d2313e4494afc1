// Stand-in for the IDE platform: the project's default version-control roots (the folders mapped to a VCS when no
// mapping names them). This host has no version control, so a scheduled update of the mapped roots has nothing to do.
package com.intellij.openapi.vcs.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public abstract class DefaultVcsRootPolicy {
  protected final Project myProject;

  protected DefaultVcsRootPolicy(Project project) {
    myProject = project;
  }

  public abstract Collection<VirtualFile> getDefaultVcsRoots();

  public abstract String getProjectConfigurationMessage();

  protected void scheduleMappedRootsUpdate() {
  }
}
