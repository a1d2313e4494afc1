// Stand-in for the C-family engine: a Change Signature usage that is a dot-syntax call (`object.name`) of a changed Objective-C method.
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class OCMethodDotCallUsage extends UsageInfo {
  public OCMethodDotCallUsage(PsiReference reference) {
    super(reference);
  }
}
