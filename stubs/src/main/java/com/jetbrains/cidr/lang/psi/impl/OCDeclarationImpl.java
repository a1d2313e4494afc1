// Stand-in for the C-family engine: the PSI of a declaration, its children found by element type.
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCDeclaration;
import com.jetbrains.cidr.lang.psi.OCFile;

public class OCDeclarationImpl extends ASTWrapperPsiElement implements OCDeclaration {
  public OCDeclarationImpl(ASTNode node) {
    super(node);
  }

  public OCFile getContainingOCFile() {
    PsiFile file = getContainingFile();
    return file instanceof OCFile ? (OCFile)file : null;
  }
}
