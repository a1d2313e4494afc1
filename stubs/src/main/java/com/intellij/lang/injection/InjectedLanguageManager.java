// Stand-in for the IDE platform: language injection. The host injects no languages, so no file has an injection host.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiLanguageInjectionHost getInjectionHost(FileViewProvider viewProvider) {
    return null;
  }

  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    return null;
  }

  public PsiFile getTopLevelFile(PsiElement element) {
    return element.getContainingFile();
  }
}
