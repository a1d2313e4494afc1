// Stand-in for the C-family engine: a qualified name owner whose name has an identifier.
package com.jetbrains.cidr.lang.psi;

public interface OCNamespaceQualifiedNameOwner extends OCNamespaceQualifierOwner {
  com.intellij.psi.PsiElement getNameIdentifier();
}
