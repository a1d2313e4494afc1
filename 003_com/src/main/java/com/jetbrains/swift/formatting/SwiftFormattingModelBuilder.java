/*
 * Builds the formatting model for a Swift file. It reads the common Swift settings and the
 * Swift-specific custom settings from the context's code style settings, and creates a block
 * builder from them. The root block the builder makes for the file is wrapped in a PSI-based model
 * over the file's document. A new builder is made on each call, so no builder state is kept
 * between formatting runs.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.formatter.PsiBasedFormattingModel;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.settings.SwiftCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class SwiftFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  @NotNull
  public FormattingModel createModel(@NotNull FormattingContext formattingContext) {
    final PsiFile file = formattingContext.getContainingFile();
    final CodeStyleSettings settings = formattingContext.getCodeStyleSettings();
    final CommonCodeStyleSettings commonSettings = settings.getCommonSettings(SwiftLanguage.INSTANCE);
    final SwiftCodeStyleSettings swiftSettings = settings.getCustomSettings(SwiftCodeStyleSettings.class);
    final SwiftCodeBlockBuilder builder = new SwiftCodeBlockBuilder(commonSettings, swiftSettings);
    return new PsiBasedFormattingModel(file, builder.createRoot(file), FormattingDocumentModelImpl.createOn(file));
  }
}
