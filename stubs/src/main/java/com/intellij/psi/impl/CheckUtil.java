// Stand-in for the IDE platform: refuses changes of elements that cannot be written.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

public final class CheckUtil {
  private CheckUtil() {
  }

  public static void checkWritable(PsiElement element) throws IncorrectOperationException {
    if (!element.isValid()) throw new IncorrectOperationException("Element is not valid: " + element);
  }
}
