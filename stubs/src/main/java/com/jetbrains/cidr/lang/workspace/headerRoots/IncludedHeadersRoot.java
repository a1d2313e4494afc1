// Stand-in for the C-family engine: a folder on the include path (maybe searched recursively).
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class IncludedHeadersRoot extends HeadersSearchRoot {
  private final boolean myRecursive;
  private final boolean myPreferQuotes;

  public IncludedHeadersRoot(Project project, VirtualFile file, boolean recursive, boolean userHeaders) {
    super(project, file, userHeaders);
    myRecursive = recursive;
    myPreferQuotes = userHeaders;
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  public boolean preferQuotes() {
    return myPreferQuotes;
  }
}
