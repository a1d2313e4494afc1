// Stand-in for the IDE platform: the icons of source roots and excluded folders; this host's projects exclude no folder.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public final class SourceRootIconProvider {
  private SourceRootIconProvider() {
  }

  /** The excluded-folder icon for an excluded folder, else null (always null here). */
  public static Icon getIconIfExcluded(Project project, VirtualFile dir) {
    return null;
  }
}
