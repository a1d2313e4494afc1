// Stand-in for the C-family engine: a name that refers to a declaration in C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCReferenceElement extends OCElement {
  /** The name written. */
  default String getName() {
    return getText();
  }

  /** The reference's text as written. */
  default String getCanonicalText() {
    return getName();
  }
}
