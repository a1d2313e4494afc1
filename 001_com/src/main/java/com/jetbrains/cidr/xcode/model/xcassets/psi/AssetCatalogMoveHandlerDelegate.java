/*
 * Lets a single image file, or the image already assigned to an image spec, be dropped onto
 * another assigned image spec. Files from elsewhere are copied, while an image taken from a spec
 * is moved and that spec is cleared. isValidTarget and canMove accept only these cases through
 * toImageSpec and toSource. doMove then asks the target spec where the file belongs, copies it
 * there unless it is already in place, and updates both specs in one write command.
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
import com.jetbrains.cidr.xcode.model.xcassets.ImageSetData;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSpec;
import com.jetbrains.objc.OCLog;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssetCatalogMoveHandlerDelegate extends MoveHandlerDelegate {
  @Override
  public boolean isValidTarget(final PsiElement targetElement, final PsiElement[] sources) {
    return toImageSpec(targetElement) != null && toSource(sources) != null;
  }

  @Override
  public void doMove(final Project project, final PsiElement[] elements, @Nullable final PsiElement targetContainer, @Nullable final MoveCallback callback) {
    final Source source = toSource(elements);
    OCLog.LOG.assertTrue(source != null);
    final ImageSpec spec = toImageSpec(targetContainer);
    OCLog.LOG.assertTrue(spec != null);
    final PsiFile file = source.getFile();
    final boolean copy = source.isCopy();
    // The target spec chooses the directory (first) and the file name (second), depending on
    // whether the source is copied.
    final Pair<PsiDirectory, String> info = spec.getFileInfo(file, copy);
    final Runnable action = new Runnable() {
      @Override
      public void run() {
        try {
          final PsiDirectory targetDirectory = info.first;
          final String targetFileName = info.second;
          // If the target directory already holds this very file under that name, nothing is
          // copied or deleted, so the only copy is never removed.
          final boolean fileIsAlreadyInTarget = targetDirectory.findFile(targetFileName) == file;
          final PsiFile targetFile = fileIsAlreadyInTarget ? file : CopyFilesOrDirectoriesHandler.copyToDirectory(file, targetFileName, targetDirectory);
          if (targetFile != null) {
            // Only a move from another spec deletes the original after copying; a file dragged in
            // from outside keeps its original.
            if (!copy && !fileIsAlreadyInTarget) {
              file.delete();
            }
            // Clears the old spec for a spec-to-spec move and does nothing for plain files.
            // Because it runs before setFile, a drop onto the same spec still leaves that spec
            // holding the file.
            source.handleMove();
            spec.setFile(targetFile);
          }
        }
        catch (IOException e) {
          OCLog.LOG.warn(e);
          final String message = e.getMessage();
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              Messages.showErrorDialog(project, message, "Assign Image to Asset Catalog");
            }
          });
        }
      }
    };

    CommandProcessor.getInstance().executeCommand(project, new Runnable() {
      @Override
      public void run() {
        ApplicationManager.getApplication().runWriteAction(action);
        // Marks the command as global, so the change is undone as one project-wide step rather
        // than tied to one document.
        CommandProcessor.getInstance().markCurrentCommandAsGlobal(project);
      }
    }, "Assign Image to Asset Catalog", null);
  }

  @Override
  public boolean canMove(final DataContext dataContext) {
    final PsiElement targetElement = LangDataKeys.TARGET_PSI_ELEMENT.getData(dataContext);
    return toImageSpec(targetElement) != null;
  }

  @Nullable
  private static ImageSpec toImageSpec(@Nullable final PsiElement element) {
    // Rejects elements that are not image specs and specs with no image assigned.
    if (!(element instanceof ImageSpecPsiElement)) {
      return null;
    }
    final ImageSpec spec = ((ImageSpecPsiElement) element).getImageSpec();
    if (spec.isUnassigned()) {
      return null;
    }
    return spec;
  }

  @Nullable
  private static Source toSource(@Nullable final PsiElement[] sources) {
    // Exactly one element must be dragged; zero or several elements yield null.
    if (sources == null || sources.length != 1) {
      return null;
    }
    final PsiElement source = sources[0];
    if (source instanceof PsiFile) {
      final PsiFile file = (PsiFile)source;
      // A plain file must be a valid image, and it is copied (copy is true).
      return !ImageSetData.isValidImage(file) ? null : new Source(file, true);
    }
    else if (source instanceof ImageSpecPsiElement) {
      final ImageSpec spec = ((ImageSpecPsiElement)source).getImageSpec();
      final PsiFile file = spec.findFile();
      if (file == null || !ImageSetData.isValidImage(file))
        return null;
      // A spec-backed source is moved (copy is false) and overrides handleMove to detach the file
      // from its old spec.
      return new Source(file, false) {
        @Override
        public void handleMove() {
          spec.setFile(null);
        }
      };
    }
    else {
      return null;
    }
  }

  /**
   * Pairs the file to place with whether the original stays. handleMove is a hook run after a
   * successful placement and is empty by default.
   */
  static class Source {
    @NotNull
    private final PsiFile file;
    private final boolean copy;

    public Source(@NotNull final PsiFile file, final boolean copy) {
      this.file = file;
      this.copy = copy;
    }

    @NotNull
    private PsiFile getFile() {
      return file;
    }

    public void handleMove() {
    }

    private boolean isCopy() {
      return copy;
    }
  }
}
