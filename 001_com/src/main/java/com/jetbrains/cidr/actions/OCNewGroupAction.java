/*
 * Creates a new Xcode group under a parent group and can move given child references into it,
 * optionally backed by a new folder on disk. The name comes from getNewGroupName, which keeps
 * prompting until a non-empty name unused among the parent's children is entered or the dialog is
 * cancelled. createNewGroup then works in one write command: it may create the folder, adds the
 * group, moves physical children's files and copies each child's reference under the new group.
 * Subclasses supply their own children and override isNewGroupActionEnabled.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.moveFilesOrDirectories.MoveFilesOrDirectoriesProcessor;
import com.jetbrains.cidr.OCDataKeys;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator.CopyInfo;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator.ReferencePathProvider;
import com.jetbrains.cidr.xcode.model.PBXProjectFileManipulator.ReferenceTargetProvider;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;
import com.jetbrains.cidr.lang.refactoring.move.OCCopyMoveProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCNewGroupAction extends OCBaseAddAction {

  public OCNewGroupAction() {
    super("Group", "Create new group");
  }

  protected OCNewGroupAction(String name, String description) {
    super(name, description);
  }

  protected OCNewGroupAction(java.util.function.Supplier<String> name, java.util.function.Supplier<String> description) {
    super(name, description);
  }

  /**
   * Creates an empty group under the group from the data context; nothing happens without an IDE
   * view.
   */
  protected void doPerform(@NotNull Project project, @NotNull PBXProjectFile projectFile, final DataContext dataContext) {
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    if(view == null){
      return;
    }
    final PBXGroup group = OCDataKeys.GROUP.getData(dataContext);
    createNewGroup(group, Collections.<PBXReference>emptyList(), view);
  }

  protected static void createNewGroup(PBXGroup parentGroup, List<PBXReference> children, IdeView ideView) {
    if (parentGroup == null){
      return;
    }
    // The folder option is offered only when every child's path is a single name without a slash,
    // and it is always offered when there are no children; a child path "Views/Main.m" turns it
    // off.
    boolean shouldProposeCreateDirectory = true;
    for (PBXReference reference : children) {
      String path = reference.getPath();
      if (path == null || path.contains("/")) {
        shouldProposeCreateDirectory = false;
      }
    }

    Pair<String, Boolean> newNamePair = getNewGroupName(shouldProposeCreateDirectory, false, parentGroup, null);
    // A null pair means the user cancelled the dialog.
    if(newNamePair==null) {
      return;
    }
    final String newFile = newNamePair.first;
    final boolean createFolder = newNamePair.second;

    final Project project = parentGroup.getFile().getProject();
    new WriteCommandAction(project, "Create Group") {
      @Override
      protected void run(Result result) throws Throwable {
        VirtualFile pbxProjFile = parentGroup.getFile().getPBXProjFile();
        DocumentReference documentReference = DocumentReferenceManager.getInstance().create(pbxProjFile);
        // Registers a non-undoable action on the project file's document before the model is
        // changed; the move callback below does the same once the refactoring completes.
        UndoManager.getInstance(project).nonundoableActionPerformed(documentReference, true);
        String newGroupPath = newFile;
        String folderPath = null;
        VirtualFile newFolder = null;
        ReferencePathProvider pathProvider = ReferencePathProvider.id();
        // With a folder, the directory is made inside the parent group's directory, the group gets
        // the folder name instead of a path, and paths are rebased from the parent directory to
        // the new folder. If the parent has no directory or creating the directory throws
        // IOException, the group is added with newFile as its path and no folder.
        if (createFolder) {
          try {
            VirtualFile file = parentGroup.findFile();
            if (file != null) {
              String folderName = newFile;
              newFolder = VfsUtil.createDirectoryIfMissing(file, folderName);
              newGroupPath = null;
              folderPath = folderName;
              pathProvider = ReferencePathProvider.forCopying(file.getPath(), newFolder.getPath());
            }
          }
          catch (IOException ignored) {
          }
        }
        PBXProjectFileManipulator manipulator = parentGroup.getFile().getManipulator();
        List<PsiFileSystemItem> toMove = new ArrayList<PsiFileSystemItem>();
        List<PBXReference> parentContent = parentGroup.getChildren();
        final PBXGroup newGroup = manipulator.addGroup("<group>", newGroupPath, folderPath, parentGroup);
        // If the returned group is already among the children read just before the add, an
        // existing group is reported and nothing is moved.
        if (parentContent.contains(newGroup)) {
          Messages.showErrorDialog(project, "Group already exists", "Error");
          return;
        }

        final PBXReference refGroup = newGroup.findPhysicalParent();
        final PbxGroupPsiElement groupPsiElement = newGroup.getPsiElement();
        ideView.selectElement(groupPsiElement);

        // Without a physical parent the new group stays selected, but no children are moved or
        // copied.
        if (refGroup == null) {
          return;
        }
        List<CopyInfo> infos = new ArrayList<CopyInfo>();

        ReferenceTargetProvider newTarget = ReferenceTargetProvider.id();

        for (PBXReference reference : children) {
          // Moving a reference into itself or one of its own descendants is refused.
          if (parentGroup.isDescendantOf(reference)) {
            Messages.showErrorDialog(project, "Trying to move item to one of its children or itself", "Error");
            return;
          }
          ReferencePathProvider provider = ReferencePathProvider.id();
          // Only physical children are moved on disk, and only when a folder was really created.
          // Those references get paths rebased into the new folder, while the rest keep their own
          // paths.
          if (createFolder && reference.isPhysical() && newFolder != null) {
            PsiFileSystemItem psiElement = reference.findPsiElement();
            if (psiElement != null) {
              final String newName = psiElement.getName();
              // A non-null message means the move is not allowed, and the operation stops at the
              // first such child.
              String message = OCCopyMoveProcessor.checkOperationIsValid(psiElement, groupPsiElement, newName, false, false);
              if (message != null) {
                Messages.showErrorDialog(project, message, "Error");
                return;
              }
              toMove.add(psiElement);
              provider = pathProvider;
            }
          }
          infos.add(new CopyInfo(reference, provider, newTarget));
        }
        // Files are moved first, searching for references as the refactoring settings say; only
        // afterwards are all child references deep-copied under the new group.
        if (!toMove.isEmpty()) {
          new MoveFilesOrDirectoriesProcessor(project, toMove.toArray(new PsiElement[toMove.size()]), groupPsiElement, RefactoringSettings
            .getInstance().MOVE_SEARCH_FOR_REFERENCES_FOR_FILE, false, false, new MoveCallback() {
            @Override
            public void refactoringCompleted() {
              final DocumentReference documentReference = DocumentReferenceManager.getInstance().create(pbxProjFile);
              UndoManager.getInstance(project).nonundoableActionPerformed(documentReference, true);
            }
          }, null).run();
        }
        manipulator.deepCopyReferences(infos, newGroup, true);
      }
    }.execute();
  }

  @Nullable
  public static Pair<String, Boolean> getNewGroupName(boolean shouldProposeCreateDirectory, boolean isInlineRename, PBXGroup group, @Nullable String defaultName) {
  outer:
    while(true) {
      //noinspection ConstantConditions
      String newName = null;
      boolean createFolder = false;
      if(!isInlineRename) {
        final VirtualFile file = group.findFile();
        // The checkbox is shown checked and enabled only when a folder may be proposed and the
        // group is physical with a directory. Otherwise createFolder stays false and the dialog's
        // second value is not read.
        boolean selectedCheckBox = shouldProposeCreateDirectory && file != null && group.isPhysical();
        Pair<String, Boolean> nameAndCreateFolder = Messages.showInputDialogWithCheckBox("Enter group name", "New Group", "Create folder",
            selectedCheckBox, selectedCheckBox, Messages.getQuestionIcon(), defaultName, null);

        newName = nameAndCreateFolder.first;
        createFolder = selectedCheckBox && nameAndCreateFolder.second.booleanValue();
      } else {
        newName = Messages.showInputDialog("Rename group \"" + defaultName + "\" to:", "Rename Group", Messages.getQuestionIcon(), defaultName, null);
      }
      if(newName==null){
        return null;
      }
      // Surrounding spaces are dropped before the checks, so "  Views " is tested as "Views"; an
      // empty result shows an error and asks again.
      newName = newName.trim();
      if(newName.isEmpty()){
        Messages.showErrorDialog(group.getFile().getProject(), "A name should be specified", "Error");
        continue;
      }
      // The match is exact and checks the shown name of every child, files as well as groups.
      for (PBXReference reference : group.getChildren()) {
        if (newName.equals(reference.getDisplayName())) {
          Messages.showErrorDialog(group.getFile().getProject(), "Group with the name \"" + newName + "\" already exists", "Error");
          // A clash restarts the outer loop, showing the dialog again with the same default name.
          continue outer;
        }
      }
      return new Pair<String, Boolean>(newName,createFolder);
    }
  }

  /**
   * Subclasses change availability through isNewGroupActionEnabled (or add to this check).
   */
  public boolean isEnabled(@NotNull PBXProjectFile projectFile, @NotNull AnActionEvent e) {
    return super.isEnabled(projectFile, e) && isNewGroupActionEnabled(e);
  }

  /**
   * The plain action is enabled whenever the data context holds a group.
   */
  protected boolean isNewGroupActionEnabled(AnActionEvent e) {
    final PBXGroup group = OCDataKeys.GROUP.getData(e.getDataContext());
    return group != null;
  }
}
