// Stand-in for the IDE platform: helpers for running intentions on a preview copy (a non-physical copy of the file).
package com.intellij.codeInsight.intention.preview;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.PsiFileImpl;

public final class IntentionPreviewUtils {
  private IntentionPreviewUtils() {
  }

  public static boolean isPreviewElement(PsiElement element) {
    return false;
  }

  /** A copy of the element's file (not on disk, its own document), and the element's counterpart in it. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T obtainCopyForPreview(T element) {
    PsiFile file = element.getContainingFile();
    PsiFile copy = PsiFileFactory.getInstance(element.getProject()).createFileFromText(file.getName(), file.getLanguage(), file.getText());
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
    if (element == file) return (T)copy;
    PsiElement same = copy.findElementAt(element.getTextRange().getStartOffset());
    while (same != null && !(element.getClass().isInstance(same) && same.getTextRange().equals(element.getTextRange()))) same = same.getParent();
    return (T)same;
  }

  public static <T extends PsiElement> T obtainCopyForPreview(T element, PsiFile originalFile) {
    return element;
  }

  public static void write(Runnable runnable) {
    runnable.run();
  }

}
