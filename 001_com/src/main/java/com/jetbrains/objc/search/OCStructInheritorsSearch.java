/*
 * Finds every struct that inherits from a given qualified name, either directly or through other
 * structs, as a query factory with one shared instance. Callers can start from a struct, a struct
 * symbol, or a name with an explicit scope. Each overload wraps its inputs in SearchParameters and
 * creates a query from INSTANCE. Running that query passes the parameters to DefaultExecutor,
 * which repeats direct-inheritor searches until no names remain or the consumer asks to stop.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.Stack;
import com.jetbrains.cidr.lang.psi.OCStruct;
import com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCStructInheritorsSearch extends QueryFactory<OCStructSymbol, OCStructInheritorsSearch.SearchParameters> {
  public static final OCStructInheritorsSearch INSTANCE = new OCStructInheritorsSearch();

  static {
    // Registering in the static initializer attaches the executor before any query can be created,
    // because every search overload goes through INSTANCE.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }
  
  /**
   * Holds the inputs, which have no setters: the scope only filters what gets reported, and the
   * name is the root of the walk.
   */
  public static class SearchParameters {
    private GlobalSearchScope scope;
    private OCQualifiedName structName;
    private Project project;

    public SearchParameters(GlobalSearchScope scope, OCQualifiedName structName, Project project) {
      this.scope = scope;
      this.structName = structName;
      this.project = project;
    }

    public GlobalSearchScope getScope() {
      return scope;
    }

    public OCQualifiedName getStructName() {
      return structName;
    }

    public Project getProject() {
      return project;
    }
  }

  private OCStructInheritorsSearch() {
  }
  
  private static class DefaultExecutor extends QueryExecutorBase<OCStructSymbol, SearchParameters> {
    // Walks direct inheritors transitively; each inheritor inside the scope is reported once.
    @Override
    public void processQuery(@NotNull SearchParameters p, @NotNull final Processor<? super OCStructSymbol> consumer) {
      final GlobalSearchScope scope = p.getScope();
      final Project project = p.getProject();
      // The stack is a depth-first worklist of names still to expand; visited stops a name reached
      // by two paths or a cycle from being expanded again, and accepted stops the same name from
      // being reported twice.
      final Stack<OCQualifiedName> names = new Stack<OCQualifiedName>();
      final Set<OCQualifiedName> visited = new HashSet<OCQualifiedName>();
      final Set<OCQualifiedName> accepted = new HashSet<OCQualifiedName>();
      names.push(p.getStructName());
      while (!names.isEmpty()) {
        ProgressManager.checkCanceled();
        final OCQualifiedName curr = names.pop();
        if (visited.add(curr)) {
          // Direct inheritors are always looked up across the whole project, not the requested
          // scope, so a subclass outside the scope is still expanded: with A <- B <- C and only C
          // in scope, B is pushed but not reported, and C is found once B is popped.
          if (!OCDirectStructInheritorsSearch
            .search(curr, OCSearchScope.allSearchScope(project), project)
            .forEach(new Processor<OCStructSymbol>() {
              @Override
              public boolean process(OCStructSymbol symbol) {
                OCQualifiedName resolvedQualifiedName = symbol.getResolvedQualifiedName();
                names.push(resolvedQualifiedName);
                if (scope.contains(symbol.getContainingFile())) {
                  if (accepted.add(resolvedQualifiedName)) {
                    // A false from the consumer makes this forEach return false, and the return
                    // below then ends the whole walk.
                    if (!consumer.process(symbol))
                      return false;
                  }
                }
                return true;
              }
            })) return;
        }
      }
    }
  }
  
  public static Query<OCStructSymbol> search(OCStruct struct) {
    final Project project = struct.getProject();
    final OCStructSymbol structSymbol = struct.getSymbol();
    // The name passed on is null when the struct has no symbol.
    return search(structSymbol != null ? structSymbol.getResolvedQualifiedName() : null, OCSearchScope.allSearchScope(project), project);
  }

  public static Query<OCStructSymbol> search(OCStructSymbol symbol) {
    final Project project = symbol.getProject();
    return search(symbol.getResolvedQualifiedName(), OCSearchScope.allSearchScope(project), project);
  }

  public static Query<OCStructSymbol> search(OCQualifiedName superclass, GlobalSearchScope scope, Project project) {
    return INSTANCE.createQuery(new SearchParameters(scope, superclass, project));
  }
}
