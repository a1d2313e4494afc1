// Stand-in for the IDE platform: a dialog whose OK action runs a refactoring.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;

public abstract class RefactoringDialog extends DialogWrapper {
  protected RefactoringDialog(Project project, boolean canBeParent) {
    super(project, canBeParent);
  }

  protected abstract void doAction();

  @Override
  protected void doOKAction() {
    doAction();
  }

  /** Runs the refactoring (find usages, check, perform) and closes the dialog. */
  protected void invokeRefactoring(BaseRefactoringProcessor processor) {
    processor.run();
    close(OK_EXIT_CODE);
  }
}
