// Stand-in for the IDE platform: between tree nodes and their PSI elements (through ASTNode.getPsi and PsiElement.getNode).
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

public final class SourceTreeToPsiMap {
  private SourceTreeToPsiMap() {
  }

  // Called by name: the tree stand-ins give ASTNode.getPsi and PsiElement.getNode.
  private static Object call(Object target, String method) {
    if (target == null) return null;
    try {
      return target.getClass().getMethod(method).invoke(target);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  public static PsiElement treeElementToPsi(ASTNode element) {
    return (PsiElement)call(element, "getPsi");
  }

}
