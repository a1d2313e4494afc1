// Stand-in for the IDE platform: answers which content root of the project holds a file (the project folder and the
// content roots the workspaces collected).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectFileIndex {
  private final Project myProject;

  ProjectFileIndex(Project project) {
    myProject = project;
  }

  private List<File> contentRoots() {
    List<File> roots = new ArrayList<>(OCRootsSynchronizer.getInstance(myProject).getRoots().contentRoots);
    if (myProject.getBasePath() != null) roots.add(new File(myProject.getBasePath()));
    return roots;
  }

  /** The innermost content root above the file, or null. */
  public VirtualFile getContentRootForFile(VirtualFile file) {
    File best = null;
    File ioFile = new File(file.getPath());
    for (File root : contentRoots()) {
      if (ioFile.toPath().toAbsolutePath().normalize().startsWith(root.toPath().toAbsolutePath().normalize())
          && (best == null || root.getPath().length() > best.getPath().length())) {
        best = root;
      }
    }
    return best == null ? null : LocalFileSystem.getInstance().findFileByPath(best.getPath());
  }


  /** Whether the file is under an excluded folder; no folders are excluded here. */
  public boolean isExcluded(com.intellij.openapi.vfs.VirtualFile file) {
    return false;
  }
}
