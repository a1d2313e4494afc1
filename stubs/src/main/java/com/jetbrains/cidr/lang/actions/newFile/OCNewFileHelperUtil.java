// Stand-in for the C-family engine: template properties of new files and the files a template made.
package com.jetbrains.cidr.lang.actions.newFile;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.Properties;
import java.util.function.Function;

public final class OCNewFileHelperUtil {
  private OCNewFileHelperUtil() {
  }

  /** The properties every new file's template gets: the project's name. */
  public static void fillCommonTemplateProperties(Properties properties, String projectName) {
    properties.setProperty("PROJECT_NAME", projectName);
  }

  /** Hands each made file (in the directory, by name) to the callback. */
  public static void addCreatedFiles(PsiDirectory directory, String[] fileNames, PsiFile[] resultElements, Project project,
                                     Function<VirtualFile, ?> callback) {
    for (PsiFile each : resultElements) {
      if (each != null && each.getVirtualFile() != null) callback.apply(each.getVirtualFile());
    }
  }
}
