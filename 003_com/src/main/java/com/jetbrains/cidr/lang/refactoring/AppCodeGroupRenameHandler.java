/*
 * Rename handler for Xcode group nodes. A variant group hands the rename to the standard PSI
 * rename of its first child's file. The main group, and a top-level group named after a target,
 * are refused with an error dialog. For any other group it asks for a new name, then in one write
 * command marks the pbxproj document change as non-undoable and updates the group through the
 * project manipulator. For a physical group it also renames the directory on disk.
 */
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.ide.TitledHandler;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.DocumentReferenceManager;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.actions.OCNewGroupAction;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXVariantGroup;
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class AppCodeGroupRenameHandler extends PsiElementRenameHandler implements TitledHandler {
  private static final Logger LOG = Logger.getInstance(AppCodeGroupRenameHandler.class);

  @Override
  public String getActionTitle() {
    return AppCodeBundle.message("refactoring.renameGroup.action.name");
  }

  @Override
  public boolean isAvailableOnDataContext(@NotNull final DataContext dataContext) {
    // Enabled only when the context's PSI element is a group node, on top of the base handler's
    // checks.
    return super.isAvailableOnDataContext(dataContext) && CommonDataKeys.PSI_ELEMENT.getData(dataContext) instanceof PbxGroupPsiElement;
  }

  @Override
  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file, @NotNull final DataContext dataContext) {
    renameGroup(dataContext, project);
  }

  @Override
  public void invoke(@NotNull final Project project, final PsiElement @NotNull [] elements, final DataContext dataContext) {
    renameGroup(dataContext, project);
  }

  private void renameGroup(DataContext dataContext, Project project) {
    final PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
    if (!(element instanceof PbxGroupPsiElement)) return;
    final PBXGroup group = ((PbxGroupPsiElement)element).getGroup();
    // A variant group is renamed through its first child's file. An empty group, or a child with
    // no PSI element, does nothing.
    if (group instanceof PBXVariantGroup) {
      final PBXReference variant = ContainerUtil.getFirstItem(group.getChildren());
      if (variant == null) return;
      final PsiFileSystemItem variantPsiFile = variant.findPsiElement();
      if (variantPsiFile == null) return;

      super.invoke(project, new PsiElement[]{variantPsiFile}, dataContext);
      return;
    }
    if (group.isMainGroup()) {
      Messages.showErrorDialog(AppCodeBundle.message("refactoring.renameGroup.cannot.rename.project.group"),
                               AppCodeBundle.message("refactoring.cannotRename"));
      return;
    }

    final PBXGroup parent = group.getParent();
    if (parent == null) return;

    // A group directly under the main group whose display name matches a target is treated as that
    // target's group and can't be renamed.
    if (parent.isMainGroup() && group.getFile().findTarget(group.getDisplayName(), null) != null) {
      Messages.showErrorDialog(AppCodeBundle.message("refactoring.renameGroup.cannot.rename.target.group"),
                               AppCodeBundle.message("refactoring.cannotRename"));
      return;
    }

    // A null result means the name dialog was cancelled.
    final Pair<String, Boolean> result = OCNewGroupAction.getNewGroupName(false, true, parent,  group.getDisplayName());
    if (result == null) return;

    final String newName = result.getFirst();
    // Only physical groups have their directory renamed. For other groups newPath stays equal to
    // oldPath and only the name changes.
    final boolean rename = group.isPhysical();
    final VirtualFile oldDir = group.findFile();

    if (oldDir == null) return;
    try {
      WriteCommandAction.writeCommandAction(project)
        .withName(AppCodeBundle.message("refactoring.renameGroup.action.name"))
        .run(() -> {
               final VirtualFile file = group.getFile().getPBXProjFile();
               final UndoManager undoManager = UndoManager.getInstance(project);
               final DocumentReference dr = DocumentReferenceManager.getInstance().create(file);
               // Registers the pbxproj edit with the undo manager as non-undoable.
               undoManager.nonundoableActionPerformed(dr, true);

               String oldPath = oldDir.getPath();
               // Example: oldDir /p/Sources/Old with newName New gives /p/Sources/New.
               String newPath = rename ? new File(oldDir.getParent().getPath(), newName).getPath() : oldPath;

               group.getFile().getManipulator().rename(group, oldPath, newPath, newName);
               // The directory is renamed after the manipulator has updated the model. An
               // IOException from the write command is logged, not rethrown.
               if (rename) oldDir.rename(dataContext, newName);
             });
    }
    catch (IOException exception) {
      LOG.error(exception);
    }
  }
}
