// Stand-in for the IDE platform: a package set that answers for virtual files.
package com.intellij.psi.search.scope.packageSet;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class PackageSetBase implements PackageSet {
  public abstract boolean contains(VirtualFile file, Project project, NamedScopesHolder holder);
}
