// Stand-in for the IDE platform: only what this program calls.
package com.intellij.openapi.project;

public interface PossiblyDumbAware {
  default boolean isDumbAware() {
    return false;
  }
}
