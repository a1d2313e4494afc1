// Stand-in for the IDE platform: a refactoring run as find usages, check conflicts, then perform on the usages.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.MultiMap;

public abstract class BaseRefactoringProcessor implements Runnable {
  protected final Project myProject;
  private boolean previewUsages;

  private final Runnable myPrepareSuccessfulCallback;

  protected BaseRefactoringProcessor(Project project) {
    this(project, null);
  }

  protected BaseRefactoringProcessor(Project project, Runnable prepareSuccessfulCallback) {
    myProject = project;
    myPrepareSuccessfulCallback = prepareSuccessfulCallback;
  }

  protected abstract UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages);

  protected abstract UsageInfo[] findUsages();

  protected abstract void performRefactoring(UsageInfo[] usages);

  protected abstract String getCommandName();

  protected boolean preprocessUsages(Ref<UsageInfo[]> refUsages) {
    prepareSuccessful();
    return true;
  }

  protected void prepareSuccessful() {
    if (myPrepareSuccessfulCallback != null) myPrepareSuccessfulCallback.run();
  }

  /** No conflicts, or the user chose to go on in the conflicts dialog. */
  protected boolean showConflicts(MultiMap<PsiElement, String> conflicts, UsageInfo[] usages) {
    if (conflicts.isEmpty()) return true;
    return prepareConflictsDialog(conflicts, usages).showAndGet();
  }

  protected com.intellij.refactoring.ui.ConflictsDialog prepareConflictsDialog(MultiMap<PsiElement, String> conflicts, UsageInfo[] usages) {
    return new com.intellij.refactoring.ui.ConflictsDialog(myProject, conflicts);
  }

  protected boolean isPreviewUsages(UsageInfo[] usages) {
    return previewUsages;
  }

  public boolean isPreviewUsages() { return previewUsages; }
  public void setPreviewUsages(boolean previewUsages) { this.previewUsages = previewUsages; }
  public Project getProject() { return myProject; }

  @Override
  public final void run() {
    // as the platform does: the usages are found under a modal progress, in a read action on a pooled thread
    UsageInfo[] usages = com.intellij.openapi.progress.ProgressManager.getInstance().runProcessWithProgressSynchronously(
      (com.intellij.openapi.util.ThrowableComputable<UsageInfo[], RuntimeException>)() -> com.intellij.openapi.application.ReadAction.compute(this::findUsages),
      getCommandName(), true, myProject);
    Ref<UsageInfo[]> ref = Ref.create(usages);
    if (!preprocessUsages(ref)) return;
    // as the platform does, a usage found more than once (e.g. through a method and its override) is processed once
    UsageInfo[] distinct = new java.util.LinkedHashSet<>(java.util.Arrays.asList(ref.get())).toArray(UsageInfo.EMPTY_ARRAY);
    com.intellij.openapi.application.WriteAction.run(() -> performRefactoring(distinct));
  }
}
