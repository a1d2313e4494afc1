// Stand-in for the IDE platform: creates a highlighting pass for a file in an editor (null when it does not apply).
package com.intellij.codeHighlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public interface TextEditorHighlightingPassFactory {
  TextEditorHighlightingPass createHighlightingPass(PsiFile file, Editor editor);
}
