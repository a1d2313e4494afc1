// Stand-in for the IDE platform: finds elements by text range; forces the postponed formatting of generated code
// (PostprocessReformattingAspect, which formats over the tree, so the element stays valid).
package com.intellij.codeInsight;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

public class CodeInsightUtilCore {
  /** The outermost element of the class that spans exactly startOffset..endOffset (white space around allowed), or null. */
  public static <T extends PsiElement> T findElementInRange(PsiFile file, int startOffset, int endOffset, Class<T> klass, Language language) {
    String text = file.getText();
    if (text != null) {
      while (startOffset < endOffset && Character.isWhitespace(text.charAt(startOffset))) startOffset++;
      while (endOffset > startOffset && Character.isWhitespace(text.charAt(endOffset - 1))) endOffset--;
    }
    PsiElement element = PsiUtilCore.getElementAtOffset(file, startOffset);
    T found = null;
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      TextRange range = e.getTextRange();
      if (range == null || range.getStartOffset() != startOffset) break;
      if (range.getEndOffset() == endOffset && klass.isInstance(e) && (language == null || language.equals(e.getLanguage()))) {
        found = klass.cast(e);
      }
      if (range.getEndOffset() > endOffset) break;
    }
    return found;
  }

  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
    com.intellij.psi.impl.source.PostprocessReformattingAspect.doAllPostponedFormatting();
    return element;
  }

  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element, boolean useFileLanguage) {
    return forcePsiPostprocessAndRestoreElement(element);
  }
}
