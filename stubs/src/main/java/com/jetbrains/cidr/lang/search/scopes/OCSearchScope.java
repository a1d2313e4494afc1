// Stand-in for the C-family engine: search scope questions about symbols.
package com.jetbrains.cidr.lang.search.scopes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

public final class OCSearchScope {
  private OCSearchScope() {
  }

  /** The scope "go to symbol" searches: the project's files (with libraries: everything). */
  public static com.intellij.psi.search.GlobalSearchScope getGotoSymbolScope(Project project, boolean includeLibraries) {
    return includeLibraries ? com.intellij.psi.search.GlobalSearchScope.allScope(project) : com.intellij.psi.search.ProjectScope.getProjectScope(project);
  }

  /** Whether the symbol is declared in one of the workspace's source files. */
  public static boolean isInProjectSources(OCSymbol symbol, Project project) {
    VirtualFile file = symbol != null ? symbol.getContainingFile() : null;
    if (file == null) return false;
    for (OCResolveConfiguration configuration : OCWorkspace.getInstance(project).getConfigurations()) {
      if (configuration.hasSourceFile(file)) return true;
    }
    return false;
  }

  /** Whether the file is one of the workspace's source files. */
  public static boolean isInProjectSources(Project project, VirtualFile file) {
    if (file == null) return false;
    for (OCResolveConfiguration configuration : OCWorkspace.getInstance(project).getConfigurations()) {
      if (configuration.hasSourceFile(file)) return true;
    }
    return false;
  }

  /** Whether the file is one of the workspace's source files or lies under the project's folder. */
  public static boolean isInProject(Project project, VirtualFile file) {
    if (file == null) return false;
    if (isInProjectSources(project, file)) return true;
    String base = project.getBasePath();
    return base != null && java.nio.file.Path.of(file.getPath()).normalize().startsWith(java.nio.file.Path.of(base).normalize());
  }

  /** Whether the element's file is one of the workspace's source files. */
  public static boolean isInProjectSources(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    return file != null && isInProjectSources(element.getProject(), file.getVirtualFile());
  }

  /** Whether the symbol comes from a file outside the workspace's sources (a framework, an SDK, a module interface). */
  public static boolean isInLibraries(OCSymbol symbol, Project project) {
    VirtualFile file = symbol != null ? symbol.getContainingFile() : null;
    return file != null && !isInProjectSources(symbol, project);
  }

  /** The project's source files: the files of the workspace's configurations. */
  /** The project's files and its libraries. */
  public static com.intellij.psi.search.GlobalSearchScope allSearchScope(Project project) {
    return com.intellij.psi.search.GlobalSearchScope.allScope(project);
  }

  public static com.intellij.psi.search.GlobalSearchScope getProjectSourcesScope(Project project) {
    return new com.intellij.psi.search.GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        for (OCResolveConfiguration configuration : OCWorkspace.getInstance(project).getConfigurations()) {
          if (configuration.hasSourceFile(file)) return true;
        }
        return false;
      }
    };
  }
}
