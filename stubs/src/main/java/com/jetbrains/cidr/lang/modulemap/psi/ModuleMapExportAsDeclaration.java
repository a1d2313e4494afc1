// Stand-in for the C-family engine: one kind of declaration in a module map.
package com.jetbrains.cidr.lang.modulemap.psi;

import com.intellij.psi.PsiElement;

public interface ModuleMapExportAsDeclaration extends PsiElement {
}
