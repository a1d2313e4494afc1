// Stand-in for the IDE platform: a folded range of an editor.
package com.intellij.openapi.editor;

public interface FoldRegion {
  boolean isExpanded();
}
