// Stand-in for the C-family engine: a folder on the framework search path.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FrameworksSearchRoot extends FrameworksRoot {
  public FrameworksSearchRoot(Project project, VirtualFile file) {
    super(project, file);
  }

  public String getUrl() {
    VirtualFile file = getVirtualFile();
    return file == null ? "" : file.getUrl();
  }
}
