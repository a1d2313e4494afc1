// Stand-in for the IDE platform: finds files by name (here by walking the project folder).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

public final class FilenameIndex {
  private FilenameIndex() {
  }

  public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<PsiFile> result = new ArrayList<>();
    VirtualFile root = project.getBaseDir();
    if (root != null) collect(root, name, project, result);
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  private static void collect(VirtualFile dir, String name, Project project, List<PsiFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        collect(child, name, project, result);
      }
      else if (child.getName().equals(name)) {
        PsiFile file = PsiManager.getInstance(project).findFile(child);
        if (file != null) result.add(file);
      }
    }
  }
}
