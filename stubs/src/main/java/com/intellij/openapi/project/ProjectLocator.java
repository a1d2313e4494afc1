// Stand-in for the IDE platform: finds the open project a file belongs to (the one whose folder holds it).
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectLocator {
  private static final ProjectLocator INSTANCE = new ProjectLocator();

  public static ProjectLocator getInstance() {
    return INSTANCE;
  }

  /** The open project whose folder holds the file; null where none does. */
  public Project guessProjectForFile(VirtualFile file) {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      VirtualFile baseDir = project.getBaseDir();
      if (baseDir != null && VfsUtilCore.isAncestor(baseDir, file, false)) return project;
    }
    return null;
  }
}
