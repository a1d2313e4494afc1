// Stand-in for the IDE platform: navigation helpers (opening an element's file, choosing among targets).
package com.intellij.codeInsight.navigation;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import java.util.List;

public final class NavigationUtil {
  private NavigationUtil() {
  }

  public static boolean activateFileWithPsiElement(PsiElement element) {
    return activateFileWithPsiElement(element, true);
  }

  public static boolean activateFileWithPsiElement(PsiElement element, boolean searchForOpen) {
    if (element instanceof com.intellij.pom.Navigatable) ((com.intellij.pom.Navigatable)element).navigate(true);
    return true;
  }

  /**
   * These overloads return an empty popup and ignore their arguments, while the platform's popup
   * lists the elements and passes the chosen one to the processor.
   */
  public static <T extends PsiElement> JBPopup getPsiElementPopup(T[] elements, com.intellij.ide.util.PsiElementListCellRenderer<? super T> renderer,
                                                                  String title, Processor<? super T> processor) {
    return new JBPopup() {};
  }

  public static <T extends PsiElement> JBPopup getPsiElementPopup(T[] elements, com.intellij.ide.util.PsiElementListCellRenderer<? super T> renderer,
                                                                  String title, com.intellij.psi.search.PsiElementProcessor<? super T> processor) {
    return new JBPopup() {};
  }

  public static <T extends PsiElement> JBPopup getPsiElementPopup(List<? extends T> elements, com.intellij.ide.util.PsiElementListCellRenderer<? super T> renderer,
                                                                  String title, Processor<? super T> processor) {
    return new JBPopup() {};
  }
}
