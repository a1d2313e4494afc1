/*
 * Lets a user drop one image onto an assigned image spec to assign it. The source is either a
 * plain image file, which is copied, or another spec's file, which is moved and cleared from that
 * spec. isValidTarget and canMove check the target, getSource wraps the single element in a
 * Source, and doMove asks the target spec for a directory and name. It then copies or reuses the
 * file inside a write action within an undoable command, and points the target spec at the result.
 */
package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.copy.CopyFilesOrDirectoriesHandler;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.move.MoveHandlerDelegate;
import com.jetbrains.cidr.AppCodeBundle;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogMoveHandlerDelegate extends MoveHandlerDelegate {
  @Override
  public boolean isValidTarget(final PsiElement psiElement, final PsiElement[] sources) {
    // A null source means the selection is not exactly one valid image.
    return getTargetSpec(psiElement) != null && getSource(sources) != null;
  }

  @Override
  public void doMove(final Project project, final PsiElement[] elements, @Nullable final PsiElement targetContainer, @Nullable final MoveCallback callback) {
    final Source source = getSource(elements);
    OCLog.LOG.assertTrue(source != null);

    final ImageSpec targetSpec = getTargetSpec(targetContainer);
    OCLog.LOG.assertTrue(targetSpec != null);

    final PsiFile file = source.getFile();
    final boolean copy = source.shouldCopy();
    // When copying, a clash with any existing file forces a fresh name so nothing is overwritten.
    final Pair<PsiDirectory, String> fileInfo = targetSpec.getFileInfo(file, copy);

    final Runnable runnable = () -> {
      try {
        final PsiDirectory dir = fileInfo.first;
        final String name = fileInfo.second;
        // If the chosen name already resolves to the source file, the file is in place and is
        // reused without copying or deleting.
        final boolean doRename = dir.findFile(name) == file;
        final PsiFile newFile = doRename ? file : CopyFilesOrDirectoriesHandler.copyToDirectory(file, name, dir);

        if (newFile != null) {
          // The original is deleted only for a move and only after the copy succeeded.
          if (!copy && !doRename) file.delete();

          // The source spec is cleared before the target takes the file, so a reused file ends up
          // referenced only by the target.
          source.handleMove();
          targetSpec.setFile(newFile);
        }
      }
      catch (IOException e) {
        OCLog.LOG.warn("Cannot assign image file " + file.getName(), e);
        // The dialog is deferred with invokeLater so it is not shown inside the write action.
        ApplicationManager.getApplication().invokeLater(
          () -> Messages.showErrorDialog(project, e.getMessage(), AppCodeBundle.message("xcassets.assign.image.to.asset.catalog")));
      }
    };

    CommandProcessor.getInstance().executeCommand(project, () -> {
      ApplicationManager.getApplication().runWriteAction(runnable);
      // Marked global so the assignment can be undone from anywhere in the project, not only from
      // one document.
      CommandProcessor.getInstance().markCurrentCommandAsGlobal(project);
    }, AppCodeBundle.message("xcassets.assign.image.to.asset.catalog"), null);
  }

  @Override
  public boolean canMove(final DataContext dataContext) {
    return getTargetSpec(LangDataKeys.TARGET_PSI_ELEMENT.getData(dataContext)) != null;
  }

  @Nullable
  private static ImageSpec getTargetSpec(@Nullable final PsiElement psiElement) {
    if (!(psiElement instanceof ImageSpecPsiElement)) return null;

    final ImageSpec spec = ((ImageSpecPsiElement)psiElement).getImageSpec();
    // Unassigned specs are refused as drop targets.
    if (spec.isUnassigned()) return null;

    return spec;
  }

  @Nullable
  private static Source getSource(@Nullable final PsiElement[] elements) {
    // Only a single dragged element is handled.
    if (elements == null || elements.length != 1) return null;

    final PsiElement element = elements[0];
    if (element instanceof PsiFile) {
      final PsiFile file = (PsiFile)element;
      // Plain image files are copied, leaving the original where it was.
      return !ImageSetData.isValidImage(file) ? null : new Source(file, true);
    }

    if (element instanceof ImageSpecPsiElement) {
      final ImageSpec spec = ((ImageSpecPsiElement)element).getImageSpec();
      final PsiFile file = spec.findFile();
      // Spec sources are moved, and after the move the source spec's file is cleared.
      return file == null || !ImageSetData.isValidImage(file) ? null : new Source(file, false) {
        @Override
        public void handleMove() {
          spec.setFile(null);
        }
      };
    }

    return null;
  }

  private static class Source {
    @NotNull private final PsiFile myFile;
    private final boolean myCopy;

    Source(@NotNull final PsiFile file, final boolean copy) {
      myFile = file;
      myCopy = copy;
    }

    @NotNull
    private PsiFile getFile() {
      return myFile;
    }

    /**
     * Plain file sources need no follow-up after the move.
     */
    public void handleMove() {
    }

    private boolean shouldCopy() {
      return myCopy;
    }
  }
}
