// Stand-in for the IDE platform: a search scope made of whole files (all files, the project's files, given files).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class GlobalSearchScope extends SearchScope {
  private final Project myProject;

  protected GlobalSearchScope(Project project) {
    myProject = project;
  }

  protected GlobalSearchScope() {
    this(null);
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public abstract boolean contains(VirtualFile file);

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  public boolean isSearchInLibraries() {
    return true;
  }

  @Override
  public SearchScope intersectWith(SearchScope scope2) {
    if (scope2 instanceof LocalSearchScope) return scope2.intersectWith(this);
    if (scope2 instanceof GlobalSearchScope) return intersectWith((GlobalSearchScope)scope2);
    return scope2;
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    if (scope == this) return this;
    GlobalSearchScope self = this;
    return new GlobalSearchScope(myProject != null ? myProject : scope.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) && scope.contains(file);
      }

      @Override
      public String toString() {
        return "Intersection(" + self + ", " + scope + ")";
      }
    };
  }

  @Override
  public SearchScope union(SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return uniteWith((GlobalSearchScope)scope);
    return scope.union(this);
  }

  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    if (scope == this) return this;
    GlobalSearchScope self = this;
    return new GlobalSearchScope(myProject != null ? myProject : scope.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) || scope.contains(file);
      }

      @Override
      public String toString() {
        return "Union(" + self + ", " + scope + ")";
      }
    };
  }

  public GlobalSearchScope union(GlobalSearchScope scope) {
    return uniteWith(scope);
  }

  public static final GlobalSearchScope EMPTY_SCOPE = new GlobalSearchScope() {
    @Override
    public boolean contains(VirtualFile file) {
      return false;
    }

    @Override
    public String getDisplayName() {
      return "Empty";
    }

    @Override
    public String toString() {
      return "EMPTY";
    }
  };

  /** Every file: the project's and the libraries'. */
  public static GlobalSearchScope allScope(Project project) {
    return ProjectScope.getAllScope(project);
  }

  /** The files under the project's base folder. */
  public static GlobalSearchScope projectScope(Project project) {
    return ProjectScope.getProjectScope(project);
  }

  public static GlobalSearchScope fileScope(PsiFile psiFile) {
    VirtualFile file = psiFile.getVirtualFile();
    return filesScope(psiFile.getProject(), file == null ? java.util.List.of() : java.util.List.of(file));
  }

  public static GlobalSearchScope fileScope(Project project, VirtualFile file) {
    return filesScope(project, file == null ? java.util.List.of() : java.util.List.of(file));
  }

  public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = new HashSet<>(files);
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        return set.contains(file);
      }

      @Override
      public String toString() {
        return "Files" + set;
      }
    };
  }

  public static GlobalSearchScope notScope(GlobalSearchScope scope) {
    return new GlobalSearchScope(scope.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        return !scope.contains(file);
      }
    };
  }
}
