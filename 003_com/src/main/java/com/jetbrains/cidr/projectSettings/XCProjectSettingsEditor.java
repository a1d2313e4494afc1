/*
 * Shows a project-settings panel as an IDE file editor tied to one virtual file. The constructor
 * creates the panel and registers it for disposal with the editor. Tab selection and deselection
 * are passed on to the panel. The static showSettings opens the project's settings file, then
 * points the resulting editor's panel at a given project file and target. The editor always
 * reports itself unmodified, keeps no state and fires no property changes.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.PossiblyDumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class XCProjectSettingsEditor extends UserDataHolderBase implements FileEditor, PossiblyDumbAware {
  static final String FUS_GROUP_ID = "appcode.projectSettings";

  @NotNull private final VirtualFile myFile;
  @NotNull private final XCProjectSettingsPanel myPanel;

  XCProjectSettingsEditor(@NotNull Project project, @NotNull VirtualFile file) {
    myFile = file;
    myPanel = new XCProjectSettingsPanel(project, null);
    // Registering the panel as a child of this editor means disposing the editor also disposes the
    // panel, which is why dispose() has nothing of its own to release.
    Disposer.register(this, myPanel);
  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public boolean isDumbAware() {
    // Returning true lets the editor stay usable while indexing runs.
    return true;
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myPanel;
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  @NotNull
  @Override
  public String getName() {
    return myFile.getName();
  }

  @Override
  public void setState(@NotNull FileEditorState state) {
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  @Override
  public void selectNotify() {
    myPanel.selected();
  }

  @Override
  public void deselectNotify() {
    myPanel.unselected();
  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Override
  public void dispose() {
  }

  private void showSettings(@Nullable PBXProjectFile pbxProject, @Nullable PBXTarget pbxTarget) {
    myPanel.showSettings(pbxProject, pbxTarget);
  }

  public static void showSettings(@NotNull Project project, @Nullable PBXProjectFile pbxProject, @Nullable PBXTarget pbxTarget) {
    // The file is found by the project's location hash, so each project maps to one path; if no
    // file is found, nothing opens.
    final VirtualFile file = XCProjectSettingsVirtualFileSystem.getInstance().findFileByPath(project.getLocationHash());
    if (file != null) {
      final FileEditor[] editors = FileEditorManager.getInstance(project).openFile(file, true);
      // An empty result leaves the settings unshown; an unexpected count or editor type is only
      // reported through the log assertions.
      if (editors.length > 0) {
        OCLog.LOG.assertTrue(editors.length == 1, editors.length);
        final FileEditor e = editors[0];
        OCLog.LOG.assertTrue(e instanceof XCProjectSettingsEditor, e);
        XCProjectSettingsEditor editor = (XCProjectSettingsEditor)e;
        editor.showSettings(pbxProject, pbxTarget);
      }
    }
  }
}
