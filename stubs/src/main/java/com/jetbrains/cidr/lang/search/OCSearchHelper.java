// Stand-in for the C-family engine: project-model answers for C-family searches (cidr.lang.searchHelper): whether two
// files share a package or a project, whether a symbol comes from an SDK the context file is not built against.
package com.jetbrains.cidr.lang.search;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCSearchHelper {
  ExtensionPointName<OCSearchHelper> EP_NAME = ExtensionPointName.create("cidr.lang.searchHelper");

  boolean checkAreFromSamePackage(Project project, VirtualFile first, VirtualFile second);

  boolean checkAreFromSameProject(Project project, VirtualFile first, VirtualFile second);

  boolean checkIsFromWrongSDK(Project project, OCSymbol symbol, VirtualFile contextFile);

  /** Whether a registered helper finds both files in one project. */
  static boolean areFromSameProject(Project project, VirtualFile first, VirtualFile second) {
    for (OCSearchHelper helper : EP_NAME.getExtensionList()) {
      if (helper.checkAreFromSameProject(project, first, second)) return true;
    }
    return false;
  }
}
