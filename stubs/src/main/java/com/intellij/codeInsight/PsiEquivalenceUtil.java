// Stand-in for the IDE platform: compares two PSI trees (same node types and leaf texts).
package com.intellij.codeInsight;

import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.PsiComment;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() {
  }

  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return areElementsEquivalent(element1, element2, null, false);
  }

  /**
   * The resolved-elements comparator is only passed down to the children and never consulted in
   * this stub, so references compare by node type and leaf text alone, while the platform uses the
   * comparator to compare what references resolve to.
   */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2, Comparator<? super PsiElement> resolvedElementsComparator,
                                              boolean areCommentsSignificant) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    if (element1.getClass() != element2.getClass()) return false;
    List<PsiElement> c1 = children(element1, areCommentsSignificant);
    List<PsiElement> c2 = children(element2, areCommentsSignificant);
    if (c1.isEmpty() && c2.isEmpty()) return element1.getText().equals(element2.getText());
    if (c1.size() != c2.size()) return false;
    for (int i = 0; i < c1.size(); i++) {
      if (!areElementsEquivalent(c1.get(i), c2.get(i), resolvedElementsComparator, areCommentsSignificant)) return false;
    }
    return true;
  }

  private static List<PsiElement> children(PsiElement e, boolean comments) {
    List<PsiElement> r = new ArrayList<>();
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof PsiWhiteSpace || (!comments && c instanceof PsiComment)) continue;
      r.add(c);
    }
    return r;
  }

  public static boolean areEquivalent(PsiElement element1, PsiElement element2,
                                      java.util.function.BiPredicate<? super PsiElement, ? super PsiElement> resolvedElementsEquivalence,
                                      boolean areCommentsSignificant) {
    if (resolvedElementsEquivalence != null && element1 != null && element2 != null && resolvedElementsEquivalence.test(element1, element2)) return true;
    if (element1 == element2) return true;
    if (element1 == null || element2 == null || element1.getClass() != element2.getClass()) return false;
    List<PsiElement> c1 = children(element1, areCommentsSignificant);
    List<PsiElement> c2 = children(element2, areCommentsSignificant);
    if (c1.isEmpty() && c2.isEmpty()) return element1.getText().equals(element2.getText());
    if (c1.size() != c2.size()) return false;
    for (int i = 0; i < c1.size(); i++) {
      if (!areEquivalent(c1.get(i), c2.get(i), resolvedElementsEquivalence, areCommentsSignificant)) return false;
    }
    return true;
  }

  public static boolean areEquivalent(PsiElement element1, PsiElement element2) {
    return areElementsEquivalent(element1, element2);
  }

  /** Equal trees over the children the condition keeps (comments only when significant); leaves equal by the leaf comparator. */
  public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2, Comparator<? super PsiElement> resolvedElementsComparator,
                                              Comparator<? super PsiElement> leafElementsComparator,
                                              com.intellij.openapi.util.Condition<? super PsiElement> isElementSignificantCondition,
                                              boolean areCommentsSignificant) {
    // As in the overload above, the resolved-elements comparator is only forwarded and never used
    // here.
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    List<PsiElement> c1 = new java.util.ArrayList<>(), c2 = new java.util.ArrayList<>();
    for (PsiElement c : children(element1, areCommentsSignificant)) if (isElementSignificantCondition == null || isElementSignificantCondition.value(c)) c1.add(c);
    for (PsiElement c : children(element2, areCommentsSignificant)) if (isElementSignificantCondition == null || isElementSignificantCondition.value(c)) c2.add(c);
    if (c1.isEmpty() && c2.isEmpty()) {
      return leafElementsComparator != null ? leafElementsComparator.compare(element1, element2) == 0 : element1.getText().equals(element2.getText());
    }
    if (c1.size() != c2.size()) return false;
    for (int i = 0; i < c1.size(); i++) {
      if (!areElementsEquivalent(c1.get(i), c2.get(i), resolvedElementsComparator, leafElementsComparator, isElementSignificantCondition,
                                 areCommentsSignificant)) return false;
    }
    return true;
  }
}
