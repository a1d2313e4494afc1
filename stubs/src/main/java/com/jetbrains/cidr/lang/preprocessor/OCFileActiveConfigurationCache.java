// Stand-in for the C-family engine: the resolve configuration a file is currently resolved in (the first of the
// workspace's configurations that compile it).
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import java.util.List;

public final class OCFileActiveConfigurationCache {
  private OCFileActiveConfigurationCache() {
  }

  public static OCResolveConfiguration getActiveConfiguration(PsiFile file) {
    if (file == null) return null;
    Project project = file.getProject();
    VirtualFile virtualFile = file.getVirtualFile();
    return project == null ? null : getActiveConfiguration(virtualFile, project);
  }

  /** The active configuration of the element's file. */
  public static OCResolveConfiguration getActiveConfiguration(com.intellij.psi.PsiElement element) {
    return element == null ? null : getActiveConfiguration(element.getContainingFile());
  }

  public static OCResolveConfiguration getActiveConfiguration(VirtualFile file, Project project) {
    if (file == null || project == null) return null;
    List<OCResolveConfiguration> configurations = OCWorkspace.getInstance(project).getConfigurationsForFile(file);
    if (!configurations.isEmpty()) return configurations.get(0);
    // A file outside the sources (a library interface, a scratch) resolves in the first configuration.
    List<OCResolveConfiguration> all = OCWorkspace.getInstance(project).getConfigurations();
    return all.isEmpty() ? null : all.get(0);
  }
}
