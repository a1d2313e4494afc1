// Stand-in for the C-family engine: a type that can carry an ARC ownership qualifier.
package com.jetbrains.cidr.lang.types;

public interface ArcAnnotatedType {
  /** The qualifier written on the type, or null. */
  ARCAttribute getArcAttribute();
}
