// Stand-in for the IDE platform: helpers for running intentions on a preview copy (no preview runs here).
package com.intellij.codeInsight.intention.preview;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class IntentionPreviewUtils {
  private IntentionPreviewUtils() {
  }

  public static boolean isPreviewElement(PsiElement element) {
    return false;
  }

  public static <T extends PsiElement> T obtainCopyForPreview(T element) {
    return element;
  }

  public static <T extends PsiElement> T obtainCopyForPreview(T element, PsiFile originalFile) {
    return element;
  }

  public static void write(Runnable runnable) {
    runnable.run();
  }

}
