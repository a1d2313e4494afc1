// Stand-in for the C-family engine: the file name of a header declaration in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

public interface ModuleMapHeaderName extends PsiElement {
}
