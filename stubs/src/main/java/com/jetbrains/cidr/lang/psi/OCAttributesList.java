// Stand-in for the C-family engine: a C-family attribute list (`__attribute__((...))`), its attributes as children.
package com.jetbrains.cidr.lang.psi;

public interface OCAttributesList extends OCElement {
  /** The list's attributes, its children. */
  default OCAttribute[] getAttributes() {
    OCAttribute[] attributes = com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(this, OCAttribute.class);
    return attributes == null ? new OCAttribute[0] : attributes;
  }
}
