// Stand-in for the IDE platform: refactoring helpers (errors are thrown or printed, files are always writable here).
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import java.util.Collection;

public final class CommonRefactoringUtil {
  private CommonRefactoringUtil() {
  }

  public static class RefactoringErrorHintException extends RuntimeException {
    public RefactoringErrorHintException(String message) {
      super(message);
    }
  }

  private static volatile java.util.function.Consumer<String> hostHints;

  /** Where the host shows error hints from now on (null: standard error). */
  public static void setHostHints(java.util.function.Consumer<String> hints) {
    hostHints = hints;
  }

  public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
    java.util.function.Consumer<String> hints = hostHints;
    if (hints != null) hints.accept(title + ": " + message);
    else System.err.println(title + ": " + message);
  }

  public static void showErrorMessage(String title, String message, String helpId, Project project) {
    java.util.function.Consumer<String> hints = hostHints;
    if (hints != null) hints.accept(title + ": " + message);
    else System.err.println(title + ": " + message);
  }

  /**
   * These always report the elements writable; the platform's checks their files and returns false
   * when they cannot be made writable.
   */
  public static boolean checkReadOnlyStatus(PsiElement element) { return true; }
  public static boolean checkReadOnlyStatus(Project project, PsiElement element) { return true; }
  public static boolean checkReadOnlyStatus(Project project, PsiElement... elements) { return true; }
  public static boolean checkReadOnlyStatus(Project project, Collection<? extends PsiElement> elements, boolean notifyOnFail) { return true; }

  public static String capitalize(String text) {
    return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }
}
