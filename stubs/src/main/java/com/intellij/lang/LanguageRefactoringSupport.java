// Stand-in for the IDE platform: the refactoring support providers registered by language (lang.refactoringSupport).
package com.intellij.lang;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.psi.PsiElement;

public final class LanguageRefactoringSupport extends LanguageExtension<RefactoringSupportProvider> {
  public static final LanguageRefactoringSupport INSTANCE = new LanguageRefactoringSupport();

  private LanguageRefactoringSupport() {
    super("com.intellij.lang.refactoringSupport");
  }

  /** The provider of the element's language that is available for it. */
  public RefactoringSupportProvider forContext(PsiElement element) {
    for (RefactoringSupportProvider provider : allForLanguage(element.getLanguage())) {
      if (provider.isAvailable(element)) return provider;
    }
    return null;
  }
}
