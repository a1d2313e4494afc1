// Stand-in for the C-family engine: kinds of member declarations in an Objective-C class, by where they end in it.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCMethod;

public enum OCDeclarationKind {
  InstanceMethod;

  /** The end of the last declaration of this kind in the class; before the class's closing `@end` where it has none. */
  public int getChildrenEndOffset(PsiElement parent) {
    int end = -1;
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCMethod && ((OCMethod)child).isInstanceMethod()) end = child.getTextRange().getEndOffset();
    }
    if (end >= 0) return end;
    PsiElement last = parent.getLastChild();
    return last != null ? last.getTextRange().getStartOffset() : parent.getTextRange().getEndOffset();
  }
}
