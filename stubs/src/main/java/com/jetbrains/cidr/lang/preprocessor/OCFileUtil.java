// Stand-in for the C-family engine: file helpers.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public final class OCFileUtil {
  private OCFileUtil() {
  }

  /** The file on disk of a PSI file, also for a fragment (the file of its context). */
  public static VirtualFile getVirtualFile(PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null) return virtualFile;
    if (file.getOriginalFile() != file && file.getOriginalFile().getVirtualFile() != null) return file.getOriginalFile().getVirtualFile();
    PsiFile context = file.getContext() != null ? file.getContext().getContainingFile() : null;
    return context != null && context != file ? context.getVirtualFile() : null;
  }
}
