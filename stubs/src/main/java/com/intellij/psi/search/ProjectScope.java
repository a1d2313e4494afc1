// Stand-in for the IDE platform: the scopes of a project (all files; the files under its base folder).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class ProjectScope {
  private ProjectScope() {
  }

  public static GlobalSearchScope getAllScope(Project project) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        // Every file answers true here, even one outside the project, while the platform's all
        // scope holds only project content and library files.
        return true;
      }

      @Override
      public String getDisplayName() {
        return "All Places";
      }

      @Override
      public String toString() {
        return "All";
      }
    };
  }

  public static GlobalSearchScope getProjectScope(Project project) {
    String basePath = project == null ? null : project.getBasePath();
    Path base = basePath == null ? null : Path.of(basePath).toAbsolutePath().normalize();
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        return base != null && file != null && file.toNioPath().toAbsolutePath().normalize().startsWith(base);
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }

      @Override
      public String getDisplayName() {
        return "Project Files";
      }

      @Override
      public String toString() {
        return "Project(" + base + ")";
      }
    };
  }

  public static GlobalSearchScope getLibrariesScope(Project project) {
    return GlobalSearchScope.notScope(getProjectScope(project));
  }

  public static GlobalSearchScope getContentScope(Project project) {
    return getProjectScope(project);
  }
}
