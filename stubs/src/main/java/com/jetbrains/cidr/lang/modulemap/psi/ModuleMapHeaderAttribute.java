// Stand-in for the C-family engine: one attribute (size, mtime) of a header declaration in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

public interface ModuleMapHeaderAttribute extends PsiElement {
}
