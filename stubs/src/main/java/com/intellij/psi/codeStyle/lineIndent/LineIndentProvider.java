// Stand-in for the IDE platform: computes the indent of a new line at an offset (smart indent on Enter).
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public interface LineIndentProvider {
  /** The indent text, or null when this provider can't tell. */
  String getLineIndent(Project project, Editor editor, Language language, int offset);

  boolean isSuitableFor(Language language);
}
