// Stand-in for the C-family engine: a Change Signature usage that is a message send (`[receiver name:arg]`) of a changed Objective-C method.
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class OCMethodCallUsage extends UsageInfo {
  public OCMethodCallUsage(PsiReference reference) {
    super(reference);
  }
}
