/*
 * Chooses icons for file system items from the Apple file type matched by name. The checks run in
 * order: framework wrapper, library, application, application extension, then plain executable. A
 * type with none of these flags, or no matching type, falls through to a disk check. There, a
 * regular file with no extension that the local file system reports as executable gets the generic
 * icon. Everything else gets null.
 */
package com.jetbrains.cidr;

import com.intellij.icons.AllIcons;
import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;

import icons.AppcodeIcons;
import icons.CidrProjectModelIcons;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class AppCodeIconProvider extends IconProvider implements DumbAware {
  @Override
  public Icon getIcon(@NotNull PsiElement e, int flags) {
    if (e instanceof PsiFileSystemItem) {
      PsiFileSystemItem element = (PsiFileSystemItem)e;
      AppleFileType f = AppleFileTypeManager.getInstance().findFileTypeByFilename(element.getName());
      if (f != null) {
        // Order matters: a type with several flags gets the icon of the first flag checked here.
        if (f.isFrameworkWrapper()) {
          return CidrProjectModelIcons.Framework;
        }
        if (f.isLibrary()) {
          return AppcodeIcons.Library;
        }
        if (f.isApplication()) {
          return AppcodeIcons.Application;
        }
        if (f.isApplicationExtension()) {
          return AppcodeIcons.ApplicationExtension;
        }
        if (f.isExecutable()) {
          return AllIcons.FileTypes.Any_type;
        }
      }

      VirtualFile file = element.getVirtualFile();
      // Directories and files with any extension are excluded before the disk query, which reads
      // the path through java.io.File.
      if (file != null && !file.isDirectory() && file.getExtension() == null && new File(file.getPath()).canExecute()) {
        return AllIcons.FileTypes.Any_type;
      }
    }
    return null;
  }
}
