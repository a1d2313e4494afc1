// Stand-in for the IDE platform: the PSI manager's record of the files' view providers.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiManager;

public final class FileManager {
  private final PsiManager myManager;

  public FileManager(PsiManager manager) {
    myManager = manager;
  }

  /** The file's PSI is the provider's from now on (null: parsed from the text again). */
  public void setViewProvider(VirtualFile file, FileViewProvider provider) {
    myManager.setViewProvider(file, provider);
  }
}
