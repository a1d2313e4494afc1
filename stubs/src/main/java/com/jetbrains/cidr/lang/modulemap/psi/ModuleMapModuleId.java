// Stand-in for the C-family engine: the (dotted) name of a module in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

public interface ModuleMapModuleId extends PsiElement {
  String getModuleName();
}
