/*
 * Wraps a directory so it can be navigated as a single item opened in the external application
 * associated with its file type, not in the editor. Name, presentation and target element all come
 * from the directory. Only the file types listed in supportedFileTypes report that they can
 * navigate, and navigation to source is never offered.
 */
package com.jetbrains.cidr.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.PsiElementNavigationItem;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.INativeFileType;
import com.intellij.openapi.fileTypes.NativeFileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.coredata.XCDataModelFileType;
import com.jetbrains.cidr.xib.NibFileType;

public class PackageNavigationItem implements PsiElementNavigationItem {
  /**
   * The only types for which canNavigate returns true.
   */
  private static final FileType[] supportedFileTypes = new FileType[]{NibFileType.INSTANCE, XCDataModelFileType.INSTANCE};

  private PsiDirectory directory;

  public PackageNavigationItem(PsiDirectory directory) {
    this.directory = directory;
  }

  public String getName() {
    return directory.getName();
  }

  public ItemPresentation getPresentation() {
    return directory.getPresentation();
  }

  public PsiElement getTargetElement() {
    return directory;
  }

  public void navigate(boolean requestFocus) {
    VirtualFile virtualFile = directory.getVirtualFile();
    FileType fileType = virtualFile.getFileType();
    // Native types open through their own handler with the project; others use the generic
    // associated-application call. This method does not check canNavigate itself.
    if (fileType instanceof INativeFileType) {
      ((INativeFileType)fileType).openFileInAssociatedApplication(directory.getProject(), virtualFile);
    }
    else {
      NativeFileType.openAssociatedApplication(virtualFile);
    }
  }

  public boolean canNavigate() {
    VirtualFile virtualFile = directory.getVirtualFile();
    for (FileType fileType : supportedFileTypes) {
      if (FileTypeManager.getInstance().isFileOfType(virtualFile, fileType)) return true;
    }
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }
}
