// Stand-in for the IDE platform: target element rules that also tell identifier characters.
package com.intellij.codeInsight;

import com.intellij.psi.PsiFile;

public interface TargetElementEvaluatorEx extends TargetElementEvaluator {
  boolean isIdentifierPart(PsiFile file, CharSequence text, int offset);
}
