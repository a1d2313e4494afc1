// Stand-in for the C-family engine: an Objective-C `@selector(...)` expression.
package com.jetbrains.cidr.lang.psi;

public interface OCSelectorExpression extends OCExpression {
  /** The identifiers of the selector's keywords, in order (null for a keyword without a name). */
  java.util.List<com.intellij.psi.PsiElement> getSelectorParts();

  /** The selector named in the expression, e.g. "setValue:forKey:". */
  String getSelector();
}
