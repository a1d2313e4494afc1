// Stand-in for the C-family engine: an element of a C-family source tree.
package com.jetbrains.cidr.lang.psi;


public interface OCElement extends com.intellij.psi.PsiElement {
}
