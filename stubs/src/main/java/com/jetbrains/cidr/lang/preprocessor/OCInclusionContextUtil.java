// Stand-in for the C-family engine: inclusion-context helpers.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OCInclusionContextUtil {
  private OCInclusionContextUtil() {
  }

  /** The configurations that build the file (all of them when the file is in none). */
  public static Collection<OCResolveConfiguration> getAllBuildConfigurationsForFile(PsiFile file, Object filter) {
    Project project = file.getProject();
    VirtualFile virtualFile = OCFileUtil.getVirtualFile(file);
    if (project == null) return new ArrayList<>();
    List<OCResolveConfiguration> configurations = OCWorkspace.getInstance(project).getConfigurationsForFile(virtualFile);
    return configurations.isEmpty() ? OCWorkspace.getInstance(project).getConfigurations() : configurations;
  }

  /** The PSI of the file if it was already made; here made on request. */
  public static PsiFile findCachedPsiFile(VirtualFile file, Project project) {
    return PsiManager.getInstance(project).findFile(file);
  }

  /** The configuration the file is resolved in: the first that builds it, or null. */
  public static OCResolveConfiguration getActiveConfiguration(com.jetbrains.cidr.lang.psi.OCFile file) {
    Collection<OCResolveConfiguration> configurations = getAllBuildConfigurationsForFile(file, null);
    return configurations.isEmpty() ? null : configurations.iterator().next();
  }

  /** The context a header is parsed in: the file's own (no including source is tracked here). */
  public static OCInclusionContext headerContext(com.jetbrains.cidr.lang.psi.OCFile file) {
    return OCInclusionContext.initialForFile(file, false);
  }
}
