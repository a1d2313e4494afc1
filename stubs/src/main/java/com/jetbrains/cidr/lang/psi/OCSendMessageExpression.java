// Stand-in for the C-family engine: an Objective-C message send (`[receiver name:arg]`).
package com.jetbrains.cidr.lang.psi;

public interface OCSendMessageExpression extends OCExpression {
  /** The arguments of the message with their selector keywords, in order. */
  java.util.List<OCMessageArgument> getArguments();

  /** The selector keywords of the arguments, in order. */
  default java.util.List<OCArgumentSelector> getArgumentSelectors() {
    return getArguments().stream().map(OCMessageArgument::getArgumentSelector).collect(java.util.stream.Collectors.toList());
  }

  /** The selector of the message, e.g. "setValue:forKey:". */
  String getMessageSelector();

  /** The receiver of the message (`receiver` in `[receiver name:arg]`). */
  OCExpression getReceiverExpression();

  /** How the receiver's object type is used; null when the receiver's type is no object type. */
  default com.jetbrains.cidr.lang.types.OCObjectTypeContext getReceiverContext() {
    OCExpression receiver = getReceiverExpression();
    return receiver == null ? null : receiver.getTypeContext();
  }

  /** The arguments of the message, in order. */
  java.util.List<OCExpression> getArgumentExpressions();

  /** The methods the message may call. */
  interface Responders {
    /** The one method known to respond, or null. */
    com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol getKnownResponder();
  }

  /** The methods the message may call; none are known here (no Objective-C resolve). */
  default Responders getProbableResponders() {
    return () -> null;
  }
}
