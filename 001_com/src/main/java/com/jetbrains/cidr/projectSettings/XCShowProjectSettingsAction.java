/*
 * Opens Xcode project settings as an editor tab. actionPerformed looks up a file in
 * XCProjectSettingsVirtualFileSystem by the project's location hash and opens it with focus.
 * update enables the action only when the event has a project. The static showSettings hands a
 * project file and target to XCProjectSettingsEditor for callers outside the action system.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    // If the file system returns no file for this hash, nothing is opened.
    final VirtualFile file = XCProjectSettingsVirtualFileSystem.getInstance().findFileByPath(project.getLocationHash());
    if (file != null) {
      FileEditorManager.getInstance(project).openFile(file, true);
    }
  }

  @Override
  public void update(final AnActionEvent e) {
    e.getPresentation().setEnabled(getEventProject(e) != null);
  }

  /** Opens the project settings editor on the project file and its target. */
  public static void showSettings(@NotNull Project project, @Nullable PBXProjectFile projectFile, @Nullable PBXTarget target) {
    XCProjectSettingsEditor.showSettings(project, projectFile, target);
  }
}
