// Stand-in for the C-family engine: a Change Signature usage that is an `@selector(...)` naming a changed Objective-C method.
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class OCSelectorExpressionUsage extends UsageInfo {
  public OCSelectorExpressionUsage(PsiReference reference) {
    super(reference);
  }
}
