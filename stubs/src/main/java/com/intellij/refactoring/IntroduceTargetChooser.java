// Stand-in for the IDE platform: lets the user pick one of several expressions to introduce (the first, here).
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import java.util.List;
import java.util.function.Function;

public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() {
  }

  public static <T extends PsiElement> void showChooser(Editor editor, List<? extends T> expressions, Pass<? super T> callback,
                                                        Function<? super T, String> renderer) {
    // Passes the first expression at once, or nothing for an empty list; the platform shows a
    // chooser popup when there are several.
    if (!expressions.isEmpty()) callback.pass(expressions.get(0));
  }

  public static <T extends PsiElement> void showChooser(Editor editor, List<? extends T> expressions, Pass<? super T> callback,
                                                        Function<? super T, String> renderer, String title) {
    showChooser(editor, expressions, callback, renderer);
  }

  public static <T extends PsiElement> void showChooser(Editor editor, List<? extends T> expressions, Pass<? super T> callback,
                                                        Function<? super T, String> renderer, String title, int selection,
                                                        Function<? super T, com.intellij.openapi.util.TextRange> ranger) {
    showChooser(editor, expressions, callback, renderer);
  }
}
