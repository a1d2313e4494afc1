// Stand-in for the IDE platform: keeps an editor's fold regions up to date (no folding view here).
package com.intellij.codeInsight.folding;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class CodeFoldingManager {
  private static final CodeFoldingManager INSTANCE = new CodeFoldingManager();

  public static CodeFoldingManager getInstance(Project project) {
    return INSTANCE;
  }

  public void updateFoldRegions(Editor editor) {
  }

}
