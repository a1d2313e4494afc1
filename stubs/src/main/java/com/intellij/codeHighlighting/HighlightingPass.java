// Stand-in for the IDE platform: one pass of the editor's highlighting (collect, then apply).
package com.intellij.codeHighlighting;

import com.intellij.openapi.progress.ProgressIndicator;

public interface HighlightingPass {
  HighlightingPass[] EMPTY_ARRAY = new HighlightingPass[0];

  void collectInformation(ProgressIndicator progress);

  void applyInformationToEditor();
}
