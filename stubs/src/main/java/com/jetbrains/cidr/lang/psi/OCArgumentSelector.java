// Stand-in for the C-family engine: one keyword part of an Objective-C selector in a message send (`name:`).
package com.jetbrains.cidr.lang.psi;

public interface OCArgumentSelector extends OCElement {
  /** The keyword's identifier (`name` in `name:`), or null for a part without one. */
  com.intellij.psi.PsiElement getSelectorIdentifier();

  /** The keyword with its colon, e.g. "name:". */
  String getSelectorName();
}
