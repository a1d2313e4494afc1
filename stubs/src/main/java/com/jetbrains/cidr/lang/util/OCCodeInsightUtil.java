// Stand-in for the C-family engine: helpers of C-family code insight.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;

public final class OCCodeInsightUtil {
  private OCCodeInsightUtil() {
  }

  /** Whether the symbol's file is under one of its project's content roots. */
  public static boolean isInProject(com.jetbrains.cidr.lang.symbols.OCSymbol symbol) {
    com.intellij.openapi.vfs.VirtualFile file = symbol.getContainingFile();
    com.intellij.openapi.project.Project project = symbol.getProject();
    return file != null && project != null
           && com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(file) != null;
  }

  /** Whether the element is there and still valid (in its tree). */
  public static boolean isValid(PsiElement element) {
    return element != null && element.isValid();
  }
}
