// Stand-in for the IDE platform: finds the references to an element. Registered executors (and the `referencesSearch`
// extensions) run first; then, for a
// local scope, every reference inside the scope's elements that points at the element is reported; for a global scope,
// every such reference in the files under the project's folder that the scope holds (files of the element's file type).
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.AbstractQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

public final class ReferencesSearch extends ExtensibleQueryFactory<PsiReference, ReferencesSearch.SearchParameters> {
  public static final ReferencesSearch INSTANCE = new ReferencesSearch();

  private ReferencesSearch() {
    super(com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.referencesSearch"));
  }

  public static class SearchParameters {
    private final PsiElement elementToSearch;
    private final SearchScope scope;
    private final boolean ignoreAccessScope;
    private final SearchRequestCollector optimizer;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope, SearchRequestCollector optimizer) {
      this.elementToSearch = elementToSearch;
      this.scope = scope;
      this.ignoreAccessScope = ignoreAccessScope;
      this.optimizer = optimizer == null ? new SearchRequestCollector() : optimizer;
    }

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      this(elementToSearch, scope, ignoreAccessScope, null);
    }

    public PsiElement getElementToSearch() { return elementToSearch; }
    public SearchScope getEffectiveSearchScope() { return scope; }
    public boolean isIgnoreAccessScope() { return ignoreAccessScope; }
    public SearchRequestCollector getOptimizer() { return optimizer; }
    public Project getProject() { return elementToSearch.getProject(); }
  }

  public static Query<PsiReference> search(PsiElement element) {
    return search(element, null, false);
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope searchScope) {
    return search(element, searchScope, false);
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope searchScope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, searchScope, ignoreAccessScope));
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return new AbstractQuery<PsiReference>() {
      @Override
      protected boolean processResults(Processor<? super PsiReference> consumer) {
        java.util.Set<PsiReference> seen = new java.util.HashSet<>();
        Processor<PsiReference> unique = r -> !seen.add(r) || consumer.process(r);
        for (QueryExecutor<PsiReference, SearchParameters> executor : INSTANCE.getExecutors()) {
          if (!executor.execute(parameters, unique)) return false;
        }
        SearchScope scope = parameters.getEffectiveSearchScope();
        if (scope instanceof LocalSearchScope) {
          for (PsiElement root : ((LocalSearchScope)scope).getScope()) {
            if (!walk(root, parameters.getElementToSearch(), unique)) return false;
          }
        }
        else if (scope instanceof com.intellij.psi.search.GlobalSearchScope) {
          for (com.intellij.psi.PsiFile file : projectFiles(parameters.getElementToSearch(), (com.intellij.psi.search.GlobalSearchScope)scope)) {
            if (!walk(file, parameters.getElementToSearch(), unique)) return false;
          }
        }
        return true;
      }
    };
  }

  /** The files under the project's folder with the extension of the element's file that the scope holds, as PSI. */
  private static java.util.List<com.intellij.psi.PsiFile> projectFiles(PsiElement element, com.intellij.psi.search.GlobalSearchScope scope) {
    java.util.List<com.intellij.psi.PsiFile> result = new java.util.ArrayList<>();
    com.intellij.psi.PsiFile file = element.getContainingFile();
    Project project = element.getProject();
    String basePath = project == null ? null : project.getBasePath();
    String name = file == null ? null : file.getName();
    if (basePath == null || name == null || name.lastIndexOf('.') < 0) return result;
    String extension = name.substring(name.lastIndexOf('.'));
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(java.nio.file.Path.of(basePath))) {
      for (java.nio.file.Path path : paths.filter(p -> java.nio.file.Files.isRegularFile(p) && p.getFileName().toString().endsWith(extension)).sorted().toList()) {
        com.intellij.openapi.vfs.VirtualFile vFile = new com.intellij.openapi.vfs.VirtualFile(path);
        if (!scope.contains(vFile)) continue;
        com.intellij.psi.PsiFile psi = com.intellij.psi.PsiManager.getInstance(project).findFile(vFile);
        if (psi != null) result.add(psi);
      }
    }
    catch (java.io.IOException e) {
      return result;
    }
    return result;
  }

  private static boolean walk(PsiElement e, PsiElement target, Processor<PsiReference> consumer) {
    for (PsiReference ref : e.getReferences()) {
      if (ref.isReferenceTo(target) && !consumer.process(ref)) return false;
    }
    for (PsiElement c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (!walk(c, target, consumer)) return false;
    }
    return true;
  }
}
