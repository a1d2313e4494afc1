// Stand-in for the IDE platform: a smart pointer that can also give the element it already holds.
package com.intellij.psi.impl.smartPointers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPsiElementPointer;

public interface SmartPointerEx<E extends PsiElement> extends SmartPsiElementPointer<E> {
  E getCachedElement();
}
