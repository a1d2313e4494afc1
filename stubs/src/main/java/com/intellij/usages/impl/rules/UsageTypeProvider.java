// Stand-in for the IDE platform: tells the kind of a usage at an element (the `usageTypeProvider` extensions).
package com.intellij.usages.impl.rules;

import com.intellij.psi.PsiElement;

public interface UsageTypeProvider {
  UsageType getUsageType(PsiElement element);
}
