// Stand-in for the C-family engine: a run of sibling elements from a first to a last one.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;

public class OCElementsRange {
  private final PsiElement myFirst;
  private final PsiElement myLast;

  public OCElementsRange(PsiElement first, PsiElement last) {
    myFirst = first;
    myLast = last;
  }

  public PsiElement getFirst() {
    return myFirst;
  }

  public PsiElement getLast() {
    return myLast;
  }

  /** The range without the elements of the given types at its ends (null when nothing else is left). */
  public OCElementsRange trim(TokenSet types) {
    PsiElement first = myFirst, last = myLast;
    while (first != null && first != last && types.contains(OCElementUtil.getElementType(first))) first = first.getNextSibling();
    while (last != null && last != first && types.contains(OCElementUtil.getElementType(last))) last = last.getPrevSibling();
    if (first == null || last == null || first == last && types.contains(OCElementUtil.getElementType(first))) return null;
    return new OCElementsRange(first, last);
  }
}
