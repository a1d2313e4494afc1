// Stand-in for the IDE platform: finds the references to an element. The search looks where the element can be used:
// the scope asked for within the element's use scope (the use scope when none is asked for, the scope as asked when
// access scopes are ignored). Registered executors (the `referencesSearch` extensions) run first; then every reference
// that points at the element is reported: inside a local scope's elements, or in the project's files a global scope
// holds, where the reference spells the element's name or a word an executor asked for (what the platform's word index
// gives). Each reference is reported once.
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
    public SearchScope getEffectiveSearchScope() {
      SearchScope useScope = elementToSearch.getUseScope();
      if (scope == null) return useScope;
      return ignoreAccessScope || useScope == null ? scope : scope.intersectWith(useScope);
    }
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
        java.util.Set<java.util.List<Object>> seen = new java.util.HashSet<>();
        Processor<PsiReference> unique = r -> !seen.add(java.util.List.of(r.getElement(), r.getRangeInElement())) || consumer.process(r);
        for (QueryExecutor<PsiReference, SearchParameters> executor : INSTANCE.getExecutors()) {
          if (!executor.execute(parameters, unique)) return false;
        }
        SearchScope scope = parameters.getEffectiveSearchScope();
        PsiElement target = parameters.getElementToSearch();
        // as the word index gives them: the references that spell the element's name, or a word the executors asked
        // for (an initializer is called by its type's name)
        java.util.Set<String> words = new java.util.HashSet<>();
        String name = target instanceof com.intellij.psi.PsiNamedElement ? ((com.intellij.psi.PsiNamedElement)target).getName() : null;
        if (name != null && !name.isEmpty()) words.add(name);
        for (Object[] request : parameters.getOptimizer().getWordRequests()) if (request[4] == target) words.add((String)request[0]);
        Processor<PsiReference> spelled = words.isEmpty() ? unique : r -> !spells(r, words) || unique.process(r);
        if (scope instanceof LocalSearchScope) {
          for (PsiElement root : ((LocalSearchScope)scope).getScope()) {
            if (!walk(root, target, spelled)) return false;
          }
        }
        else if (scope instanceof com.intellij.psi.search.GlobalSearchScope) {
          for (com.intellij.psi.PsiFile file : projectFiles(parameters.getProject(), (com.intellij.psi.search.GlobalSearchScope)scope)) {
            if (!walk(file, target, spelled)) return false;
          }
        }
        return true;
      }
    };
  }

  /** The language files under the project's folder that the scope holds. */
  private static java.util.List<com.intellij.psi.PsiFile> projectFiles(Project project, com.intellij.psi.search.GlobalSearchScope scope) {
    java.util.List<com.intellij.psi.PsiFile> result = new java.util.ArrayList<>();
    if (project == null || project.getBasePath() == null) return result;
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(java.nio.file.Paths.get(project.getBasePath()))) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)paths.filter(java.nio.file.Files::isRegularFile).sorted()::iterator) {
        com.intellij.openapi.vfs.VirtualFile file = new com.intellij.openapi.vfs.VirtualFile(path);
        if (!(file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType) || !scope.contains(file)) continue;
        com.intellij.psi.PsiFile psi = com.intellij.psi.PsiManager.getInstance(project).findFile(file);
        if (psi != null && psi.getNode() != null) result.add(psi);
      }
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
    return result;
  }

  /** The reference's text holds one of the words (whole, where the word is a name). */
  private static boolean spells(PsiReference ref, java.util.Set<String> words) {
    String text = ref.getRangeInElement().substring(ref.getElement().getText());
    for (String word : words) {
      for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + 1)) {
        int end = i + word.length();
        if (!isNamePart(word.charAt(0)) || (i == 0 || !isNamePart(text.charAt(i - 1))) && (end == text.length() || !isNamePart(text.charAt(end)))) return true;
      }
    }
    return false;
  }

  private static boolean isNamePart(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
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
