// Stand-in for the IDE platform: where a search looks (a set of files, or of elements).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class SearchScope {
  public String getDisplayName() {
    return "Scope";
  }

  public abstract SearchScope intersectWith(SearchScope scope2);

  public abstract SearchScope union(SearchScope scope);

  public abstract boolean contains(VirtualFile file);
}
