/*
 * Builds the formatting model for a Swift file. It reads the common and the Swift-specific code
 * style settings, creates a SwiftCodeBlockBuilder from them, and wraps the builder's root block
 * together with a document model in a PsiBasedFormattingModel. The model always covers the whole
 * containing file, even when a smaller element is passed in.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.formatter.PsiBasedFormattingModel;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFormattingModelBuilder implements FormattingModelBuilder {

  public SwiftFormattingModelBuilder() {
  }

  @Override
  @NotNull
  public FormattingModel createModel(PsiElement element, CodeStyleSettings settings) {
    final PsiFile file = element.getContainingFile();
    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(SwiftLanguage.INSTANCE);
    final SwiftCodeStyleSettings mySettings = settings.getCustomSettings(SwiftCodeStyleSettings.class);
    SwiftCodeBlockBuilder myBuilder = new SwiftCodeBlockBuilder(commonSettings, mySettings);
    final PsiBasedFormattingModel model =
      new PsiBasedFormattingModel(file, myBuilder.createRoot(file), FormattingDocumentModelImpl.createOn(file));
    return model;
  }

  @Nullable
  @Override
  public TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    // Returning null reports no narrower range as affecting indentation at the given offset.
    return null;
  }
}
