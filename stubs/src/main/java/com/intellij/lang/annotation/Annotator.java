// Stand-in for the IDE platform: highlights elements by adding annotations to a holder.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
