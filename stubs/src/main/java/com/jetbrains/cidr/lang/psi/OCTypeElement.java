// Stand-in for the C-family engine: a written type (of a declaration, cast or sizeof) in C-family code.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.types.OCType;

public interface OCTypeElement extends OCElement {
  /** The type written; unknown here (no C-family resolve). */
  default OCType getType() {
    return com.jetbrains.cidr.lang.types.OCUnknownType.INSTANCE;
  }
}
