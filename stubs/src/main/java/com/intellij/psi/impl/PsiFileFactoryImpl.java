// Stand-in for the IDE platform: the file factory, and the mark of PSI the code made rather than the user typed.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;

public class PsiFileFactoryImpl extends PsiFileFactory {
  public static final Key<Boolean> GENERATED = Key.create("PsiFileFactoryImpl.GENERATED");

  public PsiFileFactoryImpl(Project project) {
    super(project);
  }

  public static void markGenerated(PsiElement element) {
    element.putUserData(GENERATED, Boolean.TRUE);
  }

  public static boolean isGenerated(PsiElement element) {
    return Boolean.TRUE.equals(element.getUserData(GENERATED));
  }
}
