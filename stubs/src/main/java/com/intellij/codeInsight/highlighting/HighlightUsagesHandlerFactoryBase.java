// Stand-in for the IDE platform: a usages highlighter factory working on the element at the caret.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class HighlightUsagesHandlerFactoryBase implements HighlightUsagesHandlerFactory {
  @Override
  public final HighlightUsagesHandlerBase<?> createHighlightUsagesHandler(Editor editor, PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement target = file.findElementAt(offset);
    if (target == null && offset > 0) target = file.findElementAt(offset - 1);
    return target == null ? null : createHighlightUsagesHandler(editor, file, target);
  }

  public abstract HighlightUsagesHandlerBase<?> createHighlightUsagesHandler(Editor editor, PsiFile file, PsiElement target);
}
