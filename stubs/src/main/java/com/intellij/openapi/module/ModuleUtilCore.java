// Stand-in for the IDE platform: finds the module a file belongs to. The host's projects have no modules, so no file
// belongs to one.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleUtilCore {
  private ModuleUtilCore() {
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    return null;
  }
}
