/*
 * Opens the create-from-template wizard for the current project and, when the dialog is confirmed,
 * creates the file. An IOException is logged as a warning and shown in an error dialog.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.actions.OCProjectAction;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.lang.OCLog;

import java.io.IOException;

public class NewXcodeFileAction extends OCProjectAction {
  public NewXcodeFileAction() {
    super(AppCodeBundle.messagePointer("create.fromTemplate.title"), AppCodeBundle.messagePointer("create.fromTemplate.description"), null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());

    // Nothing happens without a project or before the project has finished initializing.
    if (project == null || !project.isInitialized()) return;

    PBXGroup group = OCDataKeys.GROUP.getData(e.getDataContext());
    // The selected virtual file is read only when no project group is in the context, so the
    // wizard gets at most one of the two as a location hint.
    VirtualFile file = null;
    if (group == null) {
      file = CommonDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    }

    NewXcodeFileWizard wizard = new NewXcodeFileWizard(group, file, project);
    wizard.show();
    // createFile runs only when the dialog closed with OK; cancelling ends the action silently.
    if (DialogWrapper.OK_EXIT_CODE == wizard.getExitCode()) {
      try {
        wizard.createFile();
      }
      catch (IOException ex) {
        OCLog.LOG.warn(ex);
        Messages.showErrorDialog(project, ex.getMessage(), "Cannot create file");
      }
    }
  }
}
