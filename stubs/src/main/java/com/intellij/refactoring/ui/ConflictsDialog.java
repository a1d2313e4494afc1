// Stand-in for the IDE platform: the dialog listing a refactoring's conflicts (element and description) and asking
// whether to go on. There is no screen here: the host's user (DialogWrapper.setHostUser) reads them and answers.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class ConflictsDialog extends DialogWrapper {
  private final MultiMap<PsiElement, String> conflicts;
  private final Runnable doRefactoringRunnable;
  private boolean showConflicts;

  public ConflictsDialog(Project project, MultiMap<PsiElement, String> conflicts) {
    this(project, conflicts, null);
  }

  public ConflictsDialog(Project project, MultiMap<PsiElement, String> conflicts, Runnable doRefactoringRunnable) {
    super(project, true);
    this.conflicts = conflicts;
    this.doRefactoringRunnable = doRefactoringRunnable;
    setTitle("Problems Detected");
  }

  /** The descriptions of the conflicts, in the order they were found. */
  public List<String> getConflictDescriptions() {
    return new ArrayList<>(conflicts.values());
  }

  public boolean isShowConflicts() {
    return showConflicts;
  }

  @Override
  protected void doOKAction() {
    super.doOKAction();
    if (doRefactoringRunnable != null) doRefactoringRunnable.run();
  }

  @Override
  protected JComponent createCenterPanel() {
    return null;
  }
}
