// Stand-in for the IDE platform: makes DummyHolders.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public final class DummyHolderFactory {
  private DummyHolderFactory() {
  }

  public static DummyHolder createHolder(PsiManager manager, Language language, PsiElement context) {
    return new DummyHolder(manager, language, context);
  }

  /**
   * With no context the holder's language is Language.ANY here; the platform's holder falls back
   * to plain text.
   */
  public static DummyHolder createHolder(PsiManager manager, PsiElement context) {
    return new DummyHolder(manager, context == null ? Language.ANY : context.getLanguage(), context);
  }
}
