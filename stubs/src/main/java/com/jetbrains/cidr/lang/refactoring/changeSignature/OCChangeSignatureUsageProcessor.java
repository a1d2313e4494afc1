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
}
