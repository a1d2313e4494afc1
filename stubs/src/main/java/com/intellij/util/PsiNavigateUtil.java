// Stand-in for the IDE platform: opens an element in the editor. The host opens no editor: the elements navigated to
// are kept, in order, for the console to print.
package com.intellij.util;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public final class PsiNavigateUtil {
  private static final List<PsiElement> ourNavigated = new ArrayList<>();

  private PsiNavigateUtil() {
  }

  public static void navigate(PsiElement element) {
    if (element != null) ourNavigated.add(element);
  }

  /** The elements navigated to since the last call, then forgotten. */
  public static synchronized List<PsiElement> takeNavigated() {
    List<PsiElement> result = new ArrayList<>(ourNavigated);
    ourNavigated.clear();
    return result;
  }
}
