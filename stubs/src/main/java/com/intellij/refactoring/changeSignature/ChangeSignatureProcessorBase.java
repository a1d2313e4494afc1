// Stand-in for the IDE platform: the Change Signature refactoring; the registered usage processors
// (refactoring.changeSignatureUsageProcessor) find and update the usages.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Usages and conflicts are gathered from every registered usage processor and joined in extension
 * order; performRefactoring hands each usage to those processors, and the command name uses the
 * new method name.
 */
public abstract class ChangeSignatureProcessorBase extends BaseRefactoringProcessor {
  protected final ChangeInfo myChangeInfo;

  protected ChangeSignatureProcessorBase(Project project, ChangeInfo changeInfo) {
    super(project);
    myChangeInfo = changeInfo;
  }

  public ChangeInfo getChangeInfo() {
    return myChangeInfo;
  }

  @Override
  protected UsageInfo[] findUsages() {
    List<UsageInfo> all = new ArrayList<>();
    for (ChangeSignatureUsageProcessor p : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) all.addAll(Arrays.asList(p.findUsages(myChangeInfo)));
    return all.toArray(UsageInfo.EMPTY_ARRAY);
  }

  protected static void collectConflictsFromExtensions(Ref<UsageInfo[]> refUsages, MultiMap<PsiElement, String> conflictDescriptions, ChangeInfo changeInfo) {
    for (ChangeSignatureUsageProcessor p : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) conflictDescriptions.putAllValues(p.findConflicts(changeInfo, refUsages));
  }

  protected boolean processConflicts(MultiMap<PsiElement, String> conflicts, Ref<UsageInfo[]> refUsages) {
    return showConflicts(conflicts, refUsages.get());
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    // each usage by the first processor that takes it, before and after the primary method's change
    List<ChangeSignatureUsageProcessor> processors = ChangeSignatureUsageProcessor.EP_NAME.getExtensionList();
    for (UsageInfo u : usages) for (ChangeSignatureUsageProcessor p : processors) if (p.processUsage(myChangeInfo, u, true, usages)) break;
    for (ChangeSignatureUsageProcessor p : processors) if (p.processPrimaryMethod(myChangeInfo)) break;
    for (UsageInfo u : usages) for (ChangeSignatureUsageProcessor p : processors) if (p.processUsage(myChangeInfo, u, false, usages)) break;
  }

  @Override
  protected String getCommandName() {
    return "Changing signature of " + myChangeInfo.getNewName();
  }
}
