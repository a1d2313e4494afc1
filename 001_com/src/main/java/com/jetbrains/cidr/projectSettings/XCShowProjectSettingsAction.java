package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;

public class XCShowProjectSettingsAction extends AnAction implements DumbAware {
  public XCShowProjectSettingsAction() {
    super(AppCodeBundle.message("project.settings") + "...");
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Project project = getEventProject(e);
    if (project == null) {
      return;
    }

    // The settings editor is a virtual file keyed by the project's location hash. It opens with
    // focus, and nothing happens if no such file exists.
    final VirtualFile file = XCProjectSettingsVirtualFileSystem.getInstance().findFileByPath(project.getLocationHash());
    if (file != null) {
      FileEditorManager.getInstance(project).openFile(file, true);
    }
  }

  @Override
  public void update(final AnActionEvent e) {
    // Enabled whenever an event project exists. DumbAware keeps it available during indexing.
    e.getPresentation().setEnabled(getEventProject(e) != null);
  }

}
