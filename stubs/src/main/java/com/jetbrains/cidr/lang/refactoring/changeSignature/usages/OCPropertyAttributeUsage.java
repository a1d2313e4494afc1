// Stand-in for the C-family engine: a Change Signature usage that is a property's getter=/setter= attribute naming a changed Objective-C method.
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

public class OCPropertyAttributeUsage extends UsageInfo {
  public OCPropertyAttributeUsage(PsiReference reference) {
    super(reference);
  }
}
