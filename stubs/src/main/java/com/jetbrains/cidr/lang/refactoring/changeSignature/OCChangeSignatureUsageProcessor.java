// Stand-in for the C-family engine: the Change Signature usages of C functions and Objective-C methods in C-family
// code. No C-family file is parsed or indexed here, so there are none.
package com.jetbrains.cidr.lang.refactoring.changeSignature;

import com.intellij.usageView.UsageInfo;
import com.jetbrains.cidr.lang.psi.OCCallable;
import java.util.Set;

public final class OCChangeSignatureUsageProcessor {
  private OCChangeSignatureUsageProcessor() {
  }

  /** Adds the C-family usages of the callable to result (none here). */
  public static void findOneMethodUsages(OCChangeInfo info, OCCallable<?> callable, boolean isAncestor, Set<UsageInfo> result,
                                         boolean searchTextOccurrences) {
  }

  /** The call of the changed callable with the arguments, as a block or method call (the engine's call generation is
   *  not here: refused). */
  public static com.jetbrains.cidr.lang.psi.OCElement generateCall(com.jetbrains.cidr.lang.psi.OCExpression receiver,
                                                                   java.util.List<com.jetbrains.cidr.lang.psi.OCExpression> arguments, OCChangeInfo info) {
    throw new com.intellij.util.IncorrectOperationException("Calls of C-family code can't be generated here");
  }

  /** Rewrites the arguments of a call or constructor call for the new parameters (the engine's call rewriting is not
   *  here: refused). */
  public static void changeConstructorOrMethodCall(com.jetbrains.cidr.lang.psi.OCElement call, OCChangeInfo info) {
    throw new com.intellij.util.IncorrectOperationException("Arguments of C-family calls can't be rewritten here");
  }
}
