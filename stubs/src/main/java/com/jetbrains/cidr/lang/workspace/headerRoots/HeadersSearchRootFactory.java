// Stand-in for the C-family engine: the search path a header search root stands for.
package com.jetbrains.cidr.lang.workspace.headerRoots;

import com.intellij.openapi.vfs.VirtualFile;

public final class HeadersSearchRootFactory {
  private HeadersSearchRootFactory() {
  }

  public static HeadersSearchPath fromSearchRoot(HeadersSearchRoot root) {
    VirtualFile file = root.getVirtualFile();
    if (file == null) return null;
    boolean recursive = root instanceof IncludedHeadersRoot included && included.isRecursive();
    return new HeadersSearchPath(file.getPath(), recursive, root.getKind());
  }
}
