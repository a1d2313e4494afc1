// Stand-in for the C-family engine: the parameters of one C-family completion request, as the platform gave them.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.psi.PsiElement;

public class OCCompletionParameters extends CompletionParameters {
  public OCCompletionParameters(CompletionParameters parameters) {
    super(parameters.getPosition(), parameters.getOriginalFile(), parameters.getCompletionType(), parameters.getOffset(),
          parameters.getInvocationCount(), parameters.getEditor());
  }

  /** The element at the caret in the original file (not the copy with the dummy identifier), else the position. */
  public PsiElement getRealPosition() {
    PsiElement original = getOriginalPosition();
    return original != null ? original : getPosition();
  }
}
