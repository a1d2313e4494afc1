/*
 * Picks icons for file-system items from their name and permissions. A registered Apple file type
 * is tested first, in the order framework wrapper, library, application, executable, so a type
 * with several flags gets the earliest matching icon. A plain file with no extension that the
 * local file system reports as executable also gets the executable icon. Everything else returns
 * null, which leaves the choice to other providers.
 */
package com.jetbrains.cidr;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.cidr.xcode.frameworks.AppleFileType;
import com.jetbrains.cidr.xcode.frameworks.AppleFileTypeManager;

import icons.AppcodeIcons;
import icons.CidrLangIcons;

import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class AppCodeIconProvider extends IconProvider implements DumbAware {
  @Override
  public Icon getIcon(@NotNull PsiElement element, int flags) {
    if (element instanceof PsiFileSystemItem) {
      final PsiFileSystemItem file = (PsiFileSystemItem)element;
      AppleFileTypeManager fileTypeManager = AppleFileTypeManager.getInstance();
      AppleFileType appleFileType = fileTypeManager.findFileTypeByFilename(file.getName());
      if (appleFileType != null) {
        if (appleFileType.isFrameworkWrapper()) {
          return CidrLangIcons.Framework;
        }
        else if (appleFileType.isLibrary()) {
          return AppcodeIcons.Library;
        }
        else if (appleFileType.isApplication()) {
          return AppcodeIcons.Application;
        }
        else if (appleFileType.isExecutable()) {
          return AppcodeIcons.Executable;
        }
      }
      final VirtualFile vFile = file.getVirtualFile();
      // Directories are skipped because canExecute is also true for searchable directories.
      if (vFile != null && !vFile.isDirectory() && vFile.getExtension() == null && new File(vFile.getPath()).canExecute()) {
        return AppcodeIcons.Executable;
      }
    }
    return null;
  }

}
