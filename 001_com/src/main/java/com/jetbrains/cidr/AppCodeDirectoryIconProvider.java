/*
 * Supplies icons for directory elements only; every other element gets null, so other providers
 * decide. A directory that is the base directory of a loaded project file gets the project-folder
 * icon. Any other directory gets its file type's icon, or the closed-folder icon from
 * AppCodeFolderIcons if there is none.
 */
package com.jetbrains.cidr;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import icons.AppcodeIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppCodeDirectoryIconProvider extends IconProvider implements DumbAware {
  @Override
  @Nullable
  public Icon getIcon(@NotNull PsiElement element, @Iconable.IconFlags int flags) {
    if (element instanceof PsiDirectory) {
      VirtualFile virtualFile = ((PsiDirectory)element).getVirtualFile();
      // Scans every project file and returns on the first base-directory match.
      for (PBXProjectFile projectFile : XcodeMetaData.getInstance(element.getProject()).getAllProjects()) {
        if (projectFile.getBaseDir().equals(virtualFile)) {
          return AppcodeIcons.AppCodeFolder;
        }
      }
      FileType fileType = virtualFile.getFileType();
      // The unknown type counts as having no icon, so unrecognised directories fall through to the
      // folder fallback.
      Icon icon = fileType == UnknownFileType.INSTANCE ? null : fileType.getIcon();
      return icon != null ? icon : AppCodeFolderIcons.FOLDER_CLOSED_ICON;
    }
    return null;
  }
}
