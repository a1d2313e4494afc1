// Stand-in for the C-family engine: a header map file on the include path.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class HeaderMapRoot extends HeadersSearchRoot {
  public HeaderMapRoot(Project project, VirtualFile file, boolean userHeaders) {
    super(project, file, userHeaders);
  }
}
