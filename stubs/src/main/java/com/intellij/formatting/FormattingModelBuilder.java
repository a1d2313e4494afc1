// Stand-in for the IDE platform: builds the formatting model (block tree) of a file.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public interface FormattingModelBuilder {
  default FormattingModel createModel(FormattingContext formattingContext) {
    // Skips the platform's overloads that also pass the formatting range and mode.
    return createModel(formattingContext.getPsiElement(), formattingContext.getCodeStyleSettings());
  }

  default FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    throw new UnsupportedOperationException("createModel(FormattingContext) must be implemented");
  }

  default TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    return null;
  }
}
