// Stand-in for the IDE platform: the declarations of an element's type (Go to Type Declaration).
package com.intellij.codeInsight.navigation.actions;

import com.intellij.psi.PsiElement;

public interface TypeDeclarationProvider {
  PsiElement[] getSymbolTypeDeclarations(PsiElement symbol);
}
