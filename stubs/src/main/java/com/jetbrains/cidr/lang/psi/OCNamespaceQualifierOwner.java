// Stand-in for the C-family engine: an element written with a C++ namespace qualifier (`A::B::name`).
package com.jetbrains.cidr.lang.psi;

public interface OCNamespaceQualifierOwner extends OCElement {
  default OCCppNamespaceQualifier getNamespaceQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCCppNamespaceQualifier.class);
  }
}
