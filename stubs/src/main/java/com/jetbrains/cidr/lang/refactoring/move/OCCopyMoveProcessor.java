// Stand-in for the C-family engine: checks of a copy or move of files into a folder.
package com.jetbrains.cidr.lang.refactoring.move;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

public class OCCopyMoveProcessor {
  /** Why the element can't go into the folder under that name (a file of the name is there already), or null. */
  public static String checkOperationIsValid(PsiElement element, PsiDirectory targetDirectory, String newName, boolean isCopy,
                                             boolean checkDirectories) {
    VirtualFile dir = targetDirectory.getVirtualFile();
    if (dir != null && dir.findChild(newName) != null) {
      return "File " + newName + " already exists in directory " + dir.getPath();
    }
    return null;
  }
}
