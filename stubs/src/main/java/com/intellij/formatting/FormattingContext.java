// Stand-in for the IDE platform: what a formatting model builder is asked to format.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class FormattingContext {
  private final PsiElement element;
  /**
   * The range is stored, but no getter returns it, unlike the platform class, which returns it
   * from getFormattingRange.
   */
  private final TextRange range;
  private final CodeStyleSettings settings;
  private final FormattingMode mode;

  private FormattingContext(PsiElement element, TextRange range, CodeStyleSettings settings, FormattingMode mode) {
    this.element = element;
    this.range = range;
    this.settings = settings;
    this.mode = mode;
  }

  public static FormattingContext create(PsiElement element, CodeStyleSettings settings) {
    return new FormattingContext(element, element.getTextRange(), settings, FormattingMode.REFORMAT);
  }

  public static FormattingContext create(PsiElement element, TextRange range, CodeStyleSettings settings, FormattingMode mode) {
    return new FormattingContext(element, range, settings, mode);
  }

  public PsiElement getPsiElement() { return element; }
  public PsiFile getContainingFile() { return element.getContainingFile(); }
  public CodeStyleSettings getCodeStyleSettings() { return settings; }
  public FormattingMode getFormattingMode() { return mode; }
  public com.intellij.lang.ASTNode getNode() { return element.getNode(); }
}
