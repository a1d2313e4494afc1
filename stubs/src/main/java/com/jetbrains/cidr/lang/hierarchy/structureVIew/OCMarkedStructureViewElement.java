// Stand-in for the C-family engine: a structure view node that knows the MARK comment it stands under.
package com.jetbrains.cidr.lang.hierarchy.structureVIew;

import com.intellij.psi.PsiElement;

public interface OCMarkedStructureViewElement {
  /** The MARK comment this node stands under (a mark's own node gives its comment), or null. */
  PsiElement getParentMarkElement();
}
