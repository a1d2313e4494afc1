// Stand-in for the C-family engine: a C function with its body.
package com.jetbrains.cidr.lang.psi;

public interface OCFunctionDefinition extends OCFunctionDeclaration {
  /** The `A::` qualifier of a C++ member defined outside its class; none in C and Objective-C code. */
  default com.intellij.psi.PsiElement getNamespaceQualifier() {
    return null;
  }

  /** The C-family file the definition is in, or null. */
  default OCFile getContainingOCFile() {
    com.intellij.psi.PsiFile file = getContainingFile();
    return file instanceof OCFile ? (OCFile)file : null;
  }

  default OCBlockStatement getBody() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCBlockStatement.class);
  }

  /** A C++ constructor's `: a(1), b(2)`, or null. */
  default OCConstructorInitializationList getConstructorInitializationList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCConstructorInitializationList.class);
  }

  /** Puts the initializer list in place of the definition's own (before its body where it has none). */
  default void setConstructorInitializationList(OCConstructorInitializationList list) {
    OCConstructorInitializationList existing = getConstructorInitializationList();
    if (existing != null) existing.replace(list);
    else addBefore(list, getBody());
  }
}
