// Stand-in for the C-family engine: tells whether a workspace is loaded; Eager ones say so at once.
package com.jetbrains.cidr.lang.workspace;

public interface OCWorkspaceLoadedChecker {
  boolean isLoaded();

  interface Eager extends OCWorkspaceLoadedChecker {
    @Override default boolean isLoaded() { return true; }
  }
}
