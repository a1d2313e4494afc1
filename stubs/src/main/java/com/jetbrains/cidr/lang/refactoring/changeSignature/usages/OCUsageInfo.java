// Stand-in for the C-family engine: a usage that Change Signature finds in C-family code and changes itself
// (processUsage of the change, the usage's element and the project; usages are changed in the order of their rank).
package com.jetbrains.cidr.lang.refactoring.changeSignature.usages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo;

public abstract class OCUsageInfo<T extends PsiElement> extends UsageInfo {
  public OCUsageInfo(PsiReference reference) {
    super(reference);
  }

  public OCUsageInfo(PsiElement element) {
    super(element);
  }

  /** Changes the usage for the change; false when it could not. */
  public abstract boolean processUsage(OCChangeInfo changeInfo, T element, Project project);

  /** Usages of a higher rank are changed first. */
  public int getUsageRank() {
    return 0;
  }
}
