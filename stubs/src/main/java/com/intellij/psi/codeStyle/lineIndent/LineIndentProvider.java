// Stand-in for the IDE platform: computes the indent of a new line without a full reformat.
package com.intellij.psi.codeStyle.lineIndent;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public interface LineIndentProvider {
  String DO_NOT_ADJUST = "DO_NOT_ADJUST";

  String getLineIndent(Project project, Editor editor, Language language, int offset);

  boolean isSuitableFor(Language language);
}
