// Stand-in for the IDE platform: the copy refactoring's check for a file of the same name in the target directory, and
// its copy of a file into a directory. The host's user answers the question whether to overwrite it (yes deletes the file there, so the copy may go on).
package com.intellij.refactoring.copy;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.io.IOException;

public class CopyFilesOrDirectoriesHandler {
  /**
   * True when the target directory holds a file of that name and it stays (the copy of this file is skipped). With a
   * {@code choice} array the first answer is kept for the files after it.
   */
  public static boolean checkFileExist(PsiDirectory targetDirectory, int[] choice, PsiFile file, String name, String title) {
    if (targetDirectory == null) return false;
    PsiFile existing = targetDirectory.findFile(name);
    if (existing == null || existing == file) return false;
    int answer = choice != null && choice[0] >= 0 ? choice[0]
      : Messages.showYesNoDialog(targetDirectory.getProject(), "File " + name + " already exists in directory " +
                                   targetDirectory.getVirtualFile().getPath() + ". Overwrite it?", title, Messages.getQuestionIcon());
    if (choice != null) choice[0] = answer;
    if (answer != Messages.YES) return true;
    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        java.nio.file.Files.deleteIfExists(existing.getVirtualFile().toNioPath());
      }
      catch (IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
    return false;
  }

  /**
   * Copies the file into the directory under the name (its own where null) and gives the copy; null where a file of that
   * name is there and stays (the host's user declined to overwrite it).
   */
  public static PsiFile copyToDirectory(PsiFile file, String name, PsiDirectory directory) throws IOException {
    String newName = name != null ? name : file.getName();
    if (checkFileExist(directory, null, file, newName, "Copy")) return null;
    java.nio.file.Path target = directory.getVirtualFile().toNioPath().resolve(newName);
    java.nio.file.Files.copy(file.getVirtualFile().toNioPath(), target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    return directory.findFile(newName);
  }
}
