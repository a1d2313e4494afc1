// Stand-in for the C-family engine: a member access in C-family code (`a.b`, `a->b`, a property through dot syntax).
package com.jetbrains.cidr.lang.psi;

public interface OCQualifiedExpression extends OCExpression {
  /** The name after the dot or arrow. */
  String getName();
}
