/*
 * Blocks formatting for Xib and storyboard files and for anything stored inside a project or
 * workspace bundle. All other files may be formatted.
 */
package com.jetbrains.cidr;

import com.intellij.lang.LanguageFormattingRestriction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.fileTypes.XcodeProjFileType;
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType;
import com.jetbrains.cidr.xib.StoryboardFileType;
import com.jetbrains.cidr.xib.XibFileType;

import org.jetbrains.annotations.NotNull;

public class OCFormattingRestriction implements LanguageFormattingRestriction {

  @Override
  public boolean isFormatterAllowed(@NotNull PsiElement context) {
    final PsiFile containingFile = context.getContainingFile();
    final FileType fileType = containingFile == null ? null : containingFile.getFileType();
    // An element that belongs to no file is always allowed.
    if (containingFile == null) return true;

    if (fileType == XibFileType.INSTANCE || fileType == StoryboardFileType.INSTANCE) {
      return false;
    }

    VirtualFile virtualFile = containingFile.getVirtualFile();
    // Walks up from the file through every parent directory, so a file at any depth inside a
    // project or workspace bundle is refused. A file with no VirtualFile skips the loop and is
    // allowed.
    while (virtualFile != null) {
      final FileType type = virtualFile.getFileType();
      if (type == XcodeProjFileType.INSTANCE || type == XcodeWorkspaceFileType.INSTANCE) return false;
      virtualFile = virtualFile.getParent();
    }

    return true;
  }
}
