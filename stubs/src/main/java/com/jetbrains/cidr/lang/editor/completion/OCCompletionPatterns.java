// Stand-in for the C-family engine: the places of C-family completion (the token completed and what holds it).
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCLiteralExpression;
import com.jetbrains.cidr.lang.psi.OCReferenceElement;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public final class OCCompletionPatterns {
  private OCCompletionPatterns() {
  }

  /** A name: the token of a reference element. */
  public static final ElementPattern<PsiElement> REFERENCE_ELEMENT = psiElement().withParent(OCReferenceElement.class);
  /** Inside a literal (a string). */
  public static final ElementPattern<PsiElement> LITERAL_EXPRESSION = psiElement().withParent(OCLiteralExpression.class);
}
