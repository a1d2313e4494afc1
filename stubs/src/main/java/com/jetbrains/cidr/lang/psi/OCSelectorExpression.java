// Stand-in for the C-family engine: an Objective-C `@selector(...)` expression.
package com.jetbrains.cidr.lang.psi;

public interface OCSelectorExpression extends OCExpression {
  /** The selector named in the expression, e.g. "setValue:forKey:". */
  String getSelector();
}
