// Stand-in for the C-family engine: an Objective-C message send (`[receiver name:arg]`).
package com.jetbrains.cidr.lang.psi;

public interface OCSendMessageExpression extends OCExpression {
  /** The selector of the message, e.g. "setValue:forKey:". */
  String getMessageSelector();

  /** The argument expressions, in order. */
  java.util.List<OCExpression> getArgumentExpressions();
}
