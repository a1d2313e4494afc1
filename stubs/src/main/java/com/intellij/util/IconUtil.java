// Stand-in for the IDE platform: the icon of a file (that of its file type; blank placeholders here).
package com.intellij.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() {
  }

  public static Icon getIcon(VirtualFile file, int flags, Project project) {
    FileType type = file.getFileType();
    return type == null ? null : type.getIcon();
  }
}
