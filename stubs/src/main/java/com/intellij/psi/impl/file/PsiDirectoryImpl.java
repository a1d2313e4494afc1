// Stand-in for the IDE platform: the PSI of a folder (its manager and file; children and parent through the manager).
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;

public class PsiDirectoryImpl implements PsiDirectory {
  private final PsiManagerImpl myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(PsiManagerImpl manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  public PsiManager getManager() {
    return myManager;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public String getName() {
    return myFile.getName();
  }

  @Override
  public boolean isValid() {
    return myFile.isValid();
  }

  public PsiDirectory getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  /**
   * Children come from the manager's directory for this folder, or none if it finds none; the
   * platform's class lists the folder's files and subfolders itself.
   */
  @Override
  public PsiElement[] getChildren() {
    PsiDirectory plain = myManager.findDirectory(myFile);
    return plain == null ? PsiElement.EMPTY_ARRAY : plain.getChildren();
  }
}
