// Stand-in for the IDE platform: moves files and folders into a folder (on disk; no references are searched), then
// calls the move callback.
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.refactoring.move.MoveCallback;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class MoveFilesOrDirectoriesProcessor {
  private final PsiElement[] myElements;
  private final PsiDirectory myNewParent;
  private final MoveCallback myMoveCallback;

  /**
   * All three search flags and prepareSuccessfulCallback are ignored, and the files are moved
   * directly on disk. The platform's processor also updates references to the moved items.
   */
  public MoveFilesOrDirectoriesProcessor(Project project, PsiElement[] elements, PsiDirectory newParent, boolean searchForReferences,
                                         boolean searchInComments, boolean searchInNonJavaFiles, MoveCallback moveCallback,
                                         Runnable prepareSuccessfulCallback) {
    myElements = elements;
    myNewParent = newParent;
    myMoveCallback = moveCallback;
  }

  public void run() {
    Path target = myNewParent.getVirtualFile().toNioPath();
    for (PsiElement element : myElements) {
      VirtualFile file = ((PsiFileSystemItem)element).getVirtualFile();
      try {
        Files.move(file.toNioPath(), target.resolve(file.getName()));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    if (myMoveCallback != null) myMoveCallback.refactoringCompleted();
  }
}
