// Stand-in for the IDE platform: the fold regions of an editor. The host's editors fold nothing.
package com.intellij.openapi.editor;

public interface FoldingModel {
  /** The region covering exactly this range, or null. */
  default FoldRegion getFoldRegion(int startOffset, int endOffset) {
    return null;
  }
}
