/*
 * Finds every transitive inheritor of an Objective-C class or protocol. The search overloads build
 * SearchParameters and create a query on the singleton INSTANCE, whose registered DefaultExecutor
 * walks the hierarchy depth-first. At each step it asks OCDirectInheritorsSearch for the direct
 * inheritors of one (name, isProtocol) pair across the whole project. Each inheritor found is
 * pushed for further expansion, but only those whose file lies in the requested scope are passed
 * to the consumer, and each pair is passed at most once.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.Stack;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCImplementation;
import com.jetbrains.cidr.lang.psi.OCProtocol;
import com.jetbrains.cidr.lang.search.OCDirectInheritorsSearch;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCProtocolSymbol;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCClassInheritorsSearch extends QueryFactory<OCClassSymbol, OCClassInheritorsSearch.SearchParameters>  {
  /**
   * The protocol flag tells whether className names a protocol; preferImplementations is passed
   * through to every direct-inheritor lookup.
   */
  public static class SearchParameters {

    private final GlobalSearchScope scope;
    private final String className;
    private final Project project;
    private boolean protocol;
    private final boolean preferImplementations;

    public SearchParameters(GlobalSearchScope scope,
                            String className,
                            boolean p,
                            Project project,
                            boolean preferImplementations) {
      this.scope = scope;
      this.className = className;
      protocol = p;
      this.project = project;
      this.preferImplementations = preferImplementations;
    }

    public GlobalSearchScope getScope() {
      return scope;
    }

    public String getClassName() {
      return className;
    }

    public Project getProject() {
      return project;
    }

    public boolean isProtocol() {
      return protocol;
    }

    public boolean isPreferImplementations() {
      return preferImplementations;
    }
  }

  private static class DefaultExecutor
    extends QueryExecutorBase<OCClassSymbol, SearchParameters> {
    @Override
    public void processQuery(@NotNull final SearchParameters p, @NotNull final Processor<? super OCClassSymbol> consumer) {
      final GlobalSearchScope scope = p.getScope();
      Project project = p.getProject();
      // names is the work stack. visited prevents expanding the same pair twice when the hierarchy
      // repeats a name. reported prevents a second symbol with the same name and kind from
      // reaching the consumer.
      final Stack<Pair<String, Boolean>> names = new Stack<Pair<String, Boolean>>();
      final Set<Pair<String, Boolean>> visited = new HashSet<Pair<String, Boolean>>();
      final Set<Pair<String, Boolean>> reported = new HashSet<Pair<String, Boolean>>();
      names.push(Pair.create(p.getClassName(), p.isProtocol()));
      while (!names.isEmpty()) {
        // Lets a cancelled operation stop the walk between nodes.
        ProgressManager.checkCanceled();
        Pair<String, Boolean> pair = names.pop();
        if (!visited.add(pair)) continue;
        // Direct inheritors are searched in the whole project rather than in p.getScope(), so
        // chains through out-of-scope classes still reach in-scope descendants. For example, in A
        // ← B (outside the scope) ← C (inside), B is pushed but not reported, and C is reported.
        // forEach yields false only when the consumer asked to stop, and the executor then returns
        // at once.
        if (!OCDirectInheritorsSearch.search(pair.getFirst(), OCSearchScope.allSearchScope(project), project,
                                        pair.getSecond().booleanValue(), p.isPreferImplementations())
          .forEach(
            new Processor<OCClassSymbol>() {
              @Override
              public boolean process(OCClassSymbol symbol) {
                // Builds the same (name, isProtocol) shape as the starting pair, so visited and
                // reported compare like with like.
                Pair<String, Boolean> key = Pair.create(symbol.getName(), symbol instanceof OCProtocolSymbol);
                names.push(key);
                if (scope.contains(symbol.getContainingFile()) && reported.add(key)) {
                  // Returning false stops the whole search.
                  if (!consumer.process(symbol)) return false;
                }
                return true;
              }
            })) return;
      }
    }
  }


  public static final OCClassInheritorsSearch INSTANCE = new OCClassInheritorsSearch();

  static {
    // Runs once when the class is initialised, so every query created on INSTANCE is served by
    // DefaultExecutor.
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  private OCClassInheritorsSearch() {
  }

  public static Query<OCClassSymbol> search(OCClassDeclaration classDeclaration) {
    // The protocol flag and preferImplementations come from the declaration's kind, and the search
    // scope is the whole project.
    Project project = classDeclaration.getProject();
    return search(classDeclaration.getName(), classDeclaration instanceof OCProtocol,
                  OCSearchScope.allSearchScope(project), project, classDeclaration instanceof OCImplementation);
  }

  public static Query<OCClassSymbol> search(OCClassSymbol classSymbol) {
    // Same derivation as for a declaration, using the symbol's kind instead.
    Project project = classSymbol.getProject();
    return search(classSymbol.getName(), classSymbol instanceof OCProtocolSymbol,
                  OCSearchScope.allSearchScope(project), project, classSymbol instanceof OCImplementationSymbol);
  }

  public static Query<OCClassSymbol> search(String className,
                                            boolean isProtocol,
                                            GlobalSearchScope searchScope,
                                            Project project, boolean preferImplementations) {
    // SearchParameters takes the scope first and the class name second, in a different order from
    // this method's parameters.
    return INSTANCE.createQuery(new SearchParameters(searchScope, className, isProtocol, project, preferImplementations));
  }
}
