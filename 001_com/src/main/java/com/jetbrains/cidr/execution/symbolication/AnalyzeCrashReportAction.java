/*
 * Menu action that opens the crash report analysis dialog for the project in the event's context.
 * It is enabled only when a project is present, and performing it without a project does nothing.
 */
package com.jetbrains.cidr.execution.symbolication;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.execution.symbolication.ui.AnalyzeCrashReportDialog;

public class AnalyzeCrashReportAction extends AnAction {
  public AnalyzeCrashReportAction() {
    super("Analyze Crash Report...");
  }

  public void actionPerformed(AnActionEvent e) {
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    final AnalyzeCrashReportDialog dialog;
    if (project != null) {
      dialog = new AnalyzeCrashReportDialog(project);
      dialog.show();
    }
  }

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.PROJECT) != null);
  }
}
