/*
 * Swaps in a copy of the unmodified default func template when expansion happens in a Swift file
 * at an offset whose language is Swift; otherwise returns null.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.TemplateSubstitutor;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSubstitutionContext;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.psi.SwiftFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTemplateSubstitutor implements TemplateSubstitutor {
  @Override
  public @Nullable TemplateImpl substituteTemplate(@NotNull TemplateSubstitutionContext substitutionContext,
                                                   @NotNull TemplateImpl template) {
    PsiFile file =substitutionContext.getPsiFile();
    // The language-at-offset check excludes fragments of another language embedded in a Swift
    // file.
    if (file instanceof SwiftFile &&
        PsiUtilCore.getLanguageAtOffset(file, substitutionContext.getOffset()).isKindOf(SwiftLanguage.INSTANCE) &&
        SwiftTemplateProcessor.isDefaultFuncTemplate(template)) {
      // A copy is returned rather than the given template object itself.
      return template.copy();
    }
    return null;
  }
}
