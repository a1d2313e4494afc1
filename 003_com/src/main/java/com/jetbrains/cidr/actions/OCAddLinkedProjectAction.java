/*
 * Lets the user pick an Xcode project bundle and links it into the current Xcode project.
 * doPerform opens a file chooser that starts in the project file's base directory, and its
 * callback passes the picks to addLinkedProjects. For each pick, addLinkedProjects rejects
 * duplicates and self-links, loads the project, links it under a write action and then offers to
 * register header paths. Dialogs are shown outside any write action, and only the linking step
 * itself takes write access.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.quickfixes.OCRegisterHeaderPathFix;
import com.jetbrains.cidr.xcode.XCLog;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCAddLinkedProjectAction extends OCBaseAddAction {
  public OCAddLinkedProjectAction() {
    super(AppCodeBundle.messagePointer("action.linked.project.text"),
          AppCodeBundle.messagePointer("action.add.linked.project.to.xcode.project.description"));
  }

  @Override
  protected void doPerform(@NotNull final Project project,
                           @NotNull final PBXProjectFile projectFile,
                           final DataContext dataContext) {
    final String home = projectFile.getBaseDir().getPath();
    // findFileByIoFile gives null when the directory isn't in the local file system, so the
    // chooser may get no start directory.
    final VirtualFile homeDir = LocalFileSystem.getInstance().findFileByIoFile(new File(home));

    // The first flag allows files, and multiple selection is off; the override makes only entries
    // whose extension is xcodeproj selectable.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false) {
      @Override
      public boolean isFileSelectable(@Nullable VirtualFile file) {
        return file != null && FileUtilRt.extensionEquals(file.getName(), "xcodeproj");
      }
    };

    FileChooser.chooseFiles(descriptor, project, homeDir, (List<VirtualFile> files) -> addLinkedProjects(files, projectFile, project));
  }

  /**
   * Must be called outside a write action because it shows dialogs. Picks are handled in order and
   * it returns false at the first failure, so projects linked earlier in the same call stay
   * linked.
   */
  public static boolean addLinkedProjects(final List<VirtualFile> files, final PBXProjectFile projectFile, final Project project) {
    XCLog.LOG.assertTrue(!ApplicationManager.getApplication().isWriteAccessAllowed(), "Dialogs cannot be showing under writeAction");

    for (VirtualFile file : files) {
      // The duplicate check only looks at projects linked directly to this project file.
      for (PBXProjectFile linkedProject : projectFile.getDirectlyLinkedProjects()) {
        if (linkedProject.getXcodeProjFile().equals(file)) {
          Messages.showErrorDialog(AppCodeBundle.message("dialog.message.project.already.linked.to", file.getNameWithoutExtension(), project.getName()),
                                   AppCodeBundle.message("dialog.title.error.adding.linked.project"));
          return false;
        }
      }
      // Any bundle whose parent is the project's base directory counts as the project itself and
      // is refused.
      if (file.getParent().equals(project.getBaseDir())) {
        Messages.showErrorDialog(AppCodeBundle.message("can.t.link.the.project.0.to.itself", project.getName()),
                                 AppCodeBundle.message("dialog.title.error.adding.linked.project"));
        return false;
      }

      PBXProjectFile linkedProject = XcodeMetaData.getInstance(project).loadProject(file);
      // If loading fails, it stops with false and shows no message of its own.
      if (linkedProject == null) return false;
      ApplicationManager.getApplication().runWriteAction((Runnable)() -> projectFile.getManipulator().addLinkedProject(linkedProject));

      // Runs after the write action has finished, because it may ask the user a question.
      new OCRegisterHeaderPathFix(null, linkedProject, file).invokeWithQuestion(project);
    }

    return true;
  }
}
