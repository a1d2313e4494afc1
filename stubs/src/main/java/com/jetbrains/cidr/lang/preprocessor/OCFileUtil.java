// Stand-in for the C-family engine: file helpers.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public final class OCFileUtil {
  private OCFileUtil() {
  }

  /** The file of a PSI file: its own, else the file of its context (fragments), else its view provider's (light files). */
  public static VirtualFile getVirtualFile(PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) return virtualFile;
    if (file.getOriginalFile() != file && file.getOriginalFile().getVirtualFile() != null) return file.getOriginalFile().getVirtualFile();
    PsiFile context = file.getContext() != null ? file.getContext().getContainingFile() : null;
    if (context != null && context != file && context.getVirtualFile() != null) return context.getVirtualFile();
    return file.getViewProvider() != null ? file.getViewProvider().getVirtualFile() : null;
  }
}
