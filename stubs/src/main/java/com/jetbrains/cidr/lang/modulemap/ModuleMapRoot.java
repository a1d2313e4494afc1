// Stand-in for the C-family engine: a headers search root that holds a module map.
package com.jetbrains.cidr.lang.modulemap;

import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot;

import java.util.Objects;

public final class ModuleMapRoot {
  private final HeadersSearchRoot myRoot;

  public ModuleMapRoot(HeadersSearchRoot root) {
    myRoot = root;
  }

  public HeadersSearchRoot getRoot() {
    return myRoot;
  }

  /** Stable over runs: the root's path. */
  public String getId() {
    return myRoot.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModuleMapRoot && Objects.equals(((ModuleMapRoot)o).myRoot, myRoot);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myRoot);
  }

  @Override
  public String toString() {
    return "ModuleMapRoot(" + myRoot + ")";
  }
}
