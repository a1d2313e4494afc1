/*
 * Lets the user pick .xcodeproj bundles and links each to the current Xcode project, then offers
 * to register header search paths for it. The chooser opens in the project's base directory and
 * accepts only names with the xcodeproj extension; the picked list goes to addLinkedProjects,
 * which is public and static so it can also take files from other callers. Files are handled in
 * order, and the first one that is already linked, sits in the project's own base directory, or
 * fails to load stops the loop with false; files before it stay linked.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.quickfixes.OCRegisterHeaderPathFix;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OCAddLinkedProjectAction extends OCBaseAddAction {
    private static final String ERROR_TITLE = "Error Adding Linked Project";

    public OCAddLinkedProjectAction() {
        super("Linked Project...", "Add Linked Project to Xcode project");
    }

    @Override
    protected void doPerform(@NotNull final Project project, @NotNull final PBXProjectFile projectFile, final DataContext dataContext) {
        final String path = projectFile.getBaseDir().getPath();
        // Null when the base directory has no path or is not found on the local file system,
        // leaving the chooser at its default location.
        VirtualFile file = path != null? LocalFileSystem.getInstance().findFileByIoFile(new File(path)) : null;
        // Single selection; whether an entry is selectable rests on its extension alone.
        FileChooser.chooseFiles(new FileChooserDescriptor(true, false, false, false, false, false) {
          public boolean isFileSelectable(VirtualFile file) {
            final String ext = file.getExtension();
            return ext != null && ext.equals("xcodeproj");
          }
        }, project, file, new Consumer<List<VirtualFile>>() {
          @Override
          public void consume(List<VirtualFile> files) {
            addLinkedProjects(files, projectFile, project);
          }
        });
    }

    public static boolean addLinkedProjects(List<VirtualFile> files, final PBXProjectFile projectFile, final Project project) {
        for (VirtualFile file : files) {
            // Only directly linked projects are checked, so a project linked through another one
            // is not reported here.
            for (PBXProjectFile linkedProject: projectFile.getDirectlyLinkedProjects()) {
              if (linkedProject.getXcodeProjFile().equals(file)) {
                  Messages.showErrorDialog("Project \"" + file.getNameWithoutExtension() + "\" is already linked to \"" +
                              project.getName() + "\"", ERROR_TITLE);
                  return false;
              }
            }

            // A file whose parent is the project's base directory is taken to be the project
            // itself.
            if (file.getParent().equals(project.getBaseDir())) {
                Messages.showErrorDialog("Can't link the project \"" + project.getName() + "\" to itself", ERROR_TITLE);
                return false;
            }

            final PBXProjectFile linkedProject = XcodeMetaData.getInstance(project).loadProject(file);
            // A failed load returns false without showing a message here.
            if (linkedProject == null) {
                return false;
            }

            ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                    projectFile.getManipulator().addLinkedProject(linkedProject);
                }
            });
            // Runs after the write action has finished, once per linked file.
            new OCRegisterHeaderPathFix(null, linkedProject, file).invokeWithQuestion(project);
        }
        return true;
    }
}
