/*
 * Usage record for an external reference to a callable whose signature changes. Processing it
 * renames the reference to the new name in changeInfo and reports success, while a fixed rank of
 * -2 is reported for every such usage.
 */
package com.jetbrains.objc.refactoring.changeSignature.usages;

import com.jetbrains.cidr.lang.refactoring.changeSignature.usages.OCUsageInfo;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCExternalReference;
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo;

public class OCExternalReferenceUsage extends OCUsageInfo{
  private OCExternalReference externalReference;

  public OCExternalReferenceUsage(final OCExternalReference externalReference) {
    super(externalReference);
    this.externalReference = externalReference;
  }

  /**
   * The element and project arguments are ignored, and the stored reference is renamed instead.
   */
  @Override
  public boolean processUsage(final OCChangeInfo changeInfo, final PsiElement element, final Project project) {
    // Only the name changes here: the reference takes the new name from changeInfo, and
    // arguments are left alone.
    externalReference.handleElementRename(changeInfo.getNewName());
    return true;
  }

  @Override
  public int getUsageRank() {
    return -2;
  }
}
