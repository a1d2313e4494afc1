// Stand-in for the C-family engine: the attribute block of a header declaration in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface ModuleMapHeaderAttributes extends PsiElement {
  List<ModuleMapHeaderAttribute> getHeaderAttributeList();
}
