// Stand-in for the C-family engine: Change Project Root: the user chooses the folder that becomes the content root of
// the event's workspace, whose roots are then collected again.
package com.jetbrains.cidr.project;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.project.workspace.CidrWorkspace;

import java.io.File;

public class CidrChangeProjectContentRootAction extends CidrProjectAction {
  public CidrChangeProjectContentRootAction() {
    super(() -> "Change Project Root...");
  }

  /** The workspace whose content root the action changes: the first of the event's project. */
  public CidrWorkspace getApplicableWorkspace(AnActionEvent e) {
    return getActionWorkspaces(e).stream().findFirst().orElse(null);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getApplicableWorkspace(e) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    CidrWorkspace workspace = getApplicableWorkspace(e);
    if (workspace == null) return;
    File current = workspace.getEffectiveContentRoot();
    VirtualFile toSelect = current == null ? null : LocalFileSystem.getInstance().findFileByIoFile(current);
    VirtualFile chosen = FileChooser.chooseFile(FileChooserDescriptorFactory.createSingleFolderDescriptor(), workspace.getProject(), toSelect);
    if (chosen == null) return;
    workspace.changeContentRoot(chosen);
    workspace.updateContentRoots();
  }
}
