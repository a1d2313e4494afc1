/*
 * Finds function symbols that match a given function in structs derived from that function's
 * owning struct. Callers build SearchParameters from a symbol or predefinition, then call search,
 * which creates a query run by the one executor registered here. The executor first gathers the
 * qualified names of the inheriting structs, taken from an optional caller-owned cache or from a
 * struct-inheritor search whose result it then stores in that cache. It then scans project symbols
 * by the function's name and keeps functions owned by one of those structs, plus friend functions,
 * checking the signature when a type was given. Results go straight to the consumer, or are first
 * reduced to one per qualified name and delivered after the scan.
 */
package com.jetbrains.objc.search;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CollectionQuery;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.intellij.util.containers.HashMap;
import com.intellij.util.containers.HashSet;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.psi.OCFunctionPredefinition;
import com.jetbrains.cidr.lang.search.OCDirectStructInheritorsSearch;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName;
import com.jetbrains.cidr.lang.types.OCType;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks for "inheritors" (functions in structs that inherited from this struct) for a function in a struct
 * E.g. given the following
 * <p/>
 * <pre>
 *   class A {
 *      void function(int a);
 *   };
 *
 *   class B : A {
 *      void function(int b);
 *   };
 * </pre>
 * <p/>
 * If we search for inheritors of A::function(int) it will return function (int) of class B.
 */
public class OCFunctionInheritorsSearch extends QueryFactory<OCFunctionSymbol, OCFunctionInheritorsSearch.SearchParameters> {
  /**
   * Shared entry point; queries created from it run DefaultExecutor, which the static block
   * registers once when the class loads.
   */
  public static final OCFunctionInheritorsSearch INSTANCE = new OCFunctionInheritorsSearch();

  static {
    INSTANCE.registerExecutor(new DefaultExecutor());
  }

  /**
   * Built only by the static factories or getParameters, because the constructor is private; the
   * boolean flags default to false and are changed through the setters before search is called.
   */
  public static class SearchParameters {
    private GlobalSearchScope scope;
    private Project project;

    private String functionName;
    /**
     * Null means a search by name only; when set, each candidate's type must equal this type after
     * both are resolved.
     */
    private OCType type;
    private OCFile file;

    /**
     * Owner of the searched function; the executor looks for structs that inherit from it, and for
     * the struct itself when includeSameSymbols is set.
     */
    private OCQualifiedName parentStruct;
    /**
     * Adds the origin struct itself to the matched owners; in reduce mode it also lets each later
     * symbol replace the one stored under the same name.
     */
    private boolean includeSameSymbols;
    private boolean friend;
    /**
     * When true, inheriting structs are not matched, so only the origin struct (with
     * includeSameSymbols) or friend functions can produce results.
     */
    private boolean isStatic;

    private boolean onlyDirectInheritors;

    /**
     * This flag and the next one switch the executor into reduce mode, which keeps one symbol per
     * resolved qualified name.
     */
    private boolean predefinitionsThenImplementations;
    private boolean implementationsThenPredefinitions;

    /**
     * Optional cache, set by search, that maps an origin struct to the names of its inheriting
     * structs.
     */
    private MultiMap<OCQualifiedName, OCQualifiedName> structInheritorsMap;

    public Project getProject() {
      return project;
    }

    public GlobalSearchScope getScope() {
      return scope;
    }

    public String getFunctionName() {
      return functionName;
    }

    public OCType getType() {
      return type;
    }

    public OCQualifiedName getParentStruct() {
      return parentStruct;
    }

    public boolean isFriend() {
      return friend;
    }

    public void setIncludeSameSymbols(boolean includeSameSymbols) {
      this.includeSameSymbols = includeSameSymbols;
    }

    public void setIncludeOnlyDirectInheritors(boolean onlyDirectInheritors) {
      this.onlyDirectInheritors = onlyDirectInheritors;
    }

    public void setPredefinitionsThenImplementations(boolean predefinitionsThenImplementations) {
      this.predefinitionsThenImplementations = predefinitionsThenImplementations;
    }

    public void setImplementationsThenPredefinitions(boolean implementationsThenPredefinitions) {
      this.implementationsThenPredefinitions = implementationsThenPredefinitions;
    }

    public static SearchParameters getSearchFunctionByNameParameters(OCFile file, GlobalSearchScope scope, String name, OCQualifiedName parentStruct) {
      SearchParameters sp = new SearchParameters();
      sp.project = file.getProject();
      sp.file = file;
      sp.scope = scope;
      sp.functionName = name;
      sp.parentStruct = parentStruct;
      return sp;
    }

    public static SearchParameters getSearchFunctionBySignatureParameters(OCFile file, GlobalSearchScope scope, String name, OCType type, OCQualifiedName parentStruct) {
      SearchParameters sp = new SearchParameters();
      sp.project = file.getProject();
      sp.file = file;
      sp.scope = scope;
      sp.functionName = name;
      sp.type = type;
      sp.parentStruct = parentStruct;
      return sp;
    }

    private SearchParameters() {
    }
  }

  /**
   * @param symbol    function symbol to search by
   * @param file      context file
   * @param bySignature  search by signature. Otherwise, only by name.
   * @return the search parameters for the given symbol
   */
  public static SearchParameters getParameters(OCSymbolWithQualifiedName symbol, OCFile file, boolean bySignature) {
    // A null symbol gives parameters with a null function name, which search turns into an empty
    // query.
    if (symbol == null) {
      return new SearchParameters();
    }
    OCQualifiedName globalQualifier = symbol.getResolvedQualifiedName();
    // For A::function the qualifier is A; an unresolved name falls back to the global scope.
    OCQualifiedName parentStruct = globalQualifier != null ? globalQualifier.getQualifier() : OCQualifiedName.GLOBAL;
    SearchParameters rv;
    // The scope is always the project-wide search scope; the file only supplies context for
    // resolving the type and file-local checks.
    GlobalSearchScope scope = OCSearchScope.allSearchScope(symbol.getProject());
    if (bySignature) {
      rv = SearchParameters.getSearchFunctionBySignatureParameters(file, scope, symbol.getName(), symbol.getType(), parentStruct);
    }
    else {
      rv = SearchParameters.getSearchFunctionByNameParameters(file, scope, symbol.getName(), parentStruct);
    }
    // Non-operator friend functions set the friend flag, which makes the scan accept any function
    // with this name, whatever its owner.
    if (symbol instanceof OCFunctionSymbol && ((OCFunctionSymbol)symbol).isFriendFunction() && !((OCFunctionSymbol)symbol).isCppOperator()) {
      rv.friend = true;
    }
    rv.isStatic = symbol.isStatic();
    return rv;
  }

  public static SearchParameters getParameters(OCFunctionPredefinition predefinition, boolean bySignature) {
    return getParameters((OCSymbolWithQualifiedName)predefinition.getSymbol(), predefinition.getContainingOCFile(),
                         bySignature);
  }

  public static Query<OCFunctionSymbol> search(SearchParameters p) {
    return search(p, null);
  }

  /**
   * Creates a query for the search.
   * @param p - search parameters
   * @param structInheritorsMap - optional multi map to make a cache of search by struct inheritors which can be reused
   * @return query for the search
   */
  public static Query<OCFunctionSymbol> search(SearchParameters p, @Nullable MultiMap<OCQualifiedName, OCQualifiedName> structInheritorsMap) {
    // Without a name there is nothing to enumerate, so the query yields nothing.
    if (p.getFunctionName() == null) return new EmptyQuery<OCFunctionSymbol>();
    // Stored in the parameters so the executor can read and fill it; passing the same map to
    // several searches reuses struct-inheritor lookups for an origin seen before.
    p.structInheritorsMap = structInheritorsMap;
    return INSTANCE.createQuery(p);
  }

  /**
   * @param symbol      function symbol to search by
   * @param file        context file
   * @param bySignature search by signature. Otherwise, only by name.
   * @return query for the search
   */
  public static Query<OCFunctionSymbol> search(OCFunctionSymbol symbol, OCFile file, boolean bySignature) {
    return search(getParameters(symbol, file, bySignature));
  }

  private OCFunctionInheritorsSearch() {
  }


  private static class DefaultExecutor extends QueryExecutorBase<OCFunctionSymbol, SearchParameters> {
    @Override
    public void processQuery(@NotNull final SearchParameters p, @NotNull Processor<? super OCFunctionSymbol> consumer) {
      final GlobalSearchScope scope = p.getScope();
      Set<OCQualifiedName> parentStructs = new HashSet<OCQualifiedName>();
      OCQualifiedName originCls = p.getParentStruct();
      // Cache hit: the stored names are used and the struct-inheritor search is skipped.
      if (p.structInheritorsMap != null && p.structInheritorsMap.containsKey(originCls)) {
        parentStructs.addAll(p.structInheritorsMap.get(originCls));
      }
      else {
        Query<OCStructSymbol> searchSubstructs;
        if (p.onlyDirectInheritors) {
          searchSubstructs = OCDirectStructInheritorsSearch.search(originCls, scope, p.project);
        }
        else {
          searchSubstructs = OCStructInheritorsSearch.search(originCls, scope, p.project);
        }
        for (OCStructSymbol cls : searchSubstructs.findAll()) {
          // The false argument is passed through as is; these names are later compared with
          // candidate qualifiers after dropping arguments.
          parentStructs.add(cls.getResolvedQualifiedName(false));
        }
        if (p.structInheritorsMap != null) {
          p.structInheritorsMap.putValues(originCls, parentStructs);
        }
      }

      // For a static function the inheritor set is left out, so toProcess starts empty.
      final Set<OCQualifiedName> toProcess = p.isStatic ? new HashSet<OCQualifiedName>() : new HashSet<OCQualifiedName>(parentStructs);
      if (p.includeSameSymbols) {
        // Arguments are dropped so the name compares equal to the candidate qualifiers, which are
        // reduced the same way in the scan.
        toProcess.add(originCls.dropArguments());
      }
      final Map<OCQualifiedName, OCFunctionSymbol> symbolsByName = new HashMap<OCQualifiedName, OCFunctionSymbol>();

      final Processor<? super OCFunctionSymbol> resultProcessor;
      // Reduce mode keeps one symbol per resolved name. A new symbol replaces the stored one when
      // there is none yet, or with implementationsThenPredefinitions when the stored one is a
      // predefinition, or with predefinitionsThenImplementations when it is not. For example, with
      // implementationsThenPredefinitions a stored predefinition of B::function is replaced by a
      // later implementation, and that implementation then stays. The processor always returns
      // true, so the scan never stops early in this mode.
      if (p.implementationsThenPredefinitions || p.predefinitionsThenImplementations) {
        resultProcessor = new Processor<OCFunctionSymbol>() {
          @Override
          public boolean process(OCFunctionSymbol symbol) {
            OCFunctionSymbol prevSymbol = symbolsByName.get(symbol.getResolvedQualifiedName());
            if (p.includeSameSymbols || prevSymbol == null ||
                prevSymbol.isPredefinition() && p.implementationsThenPredefinitions ||
                !prevSymbol.isPredefinition() && p.predefinitionsThenImplementations) {
              symbolsByName.put(symbol.getResolvedQualifiedName(), symbol);
            }
            return true;
          }
        };
      }
      else {
        // In direct mode each match goes straight to the consumer, and its return value is passed
        // back from localProcessor.
        resultProcessor = consumer;
      }

      OCFile file = p.file;
      // Used to drop file-local functions that are declared in files other than the context file.
      final VirtualFile contextFile = file != null ? file.getContainingFile().getVirtualFile() : null;
      // Resolved once against the context file, then compared with each candidate's type in the
      // candidate's own file.
      final OCType resolved = p.type != null ? p.type.resolve(file) : null;

      Processor<OCSymbol> localProcessor = new Processor<OCSymbol>() {
        @Override
        public boolean process(OCSymbol symbol) {
          // Checked for every symbol so that a long scan can be cancelled.
          ProgressManager.checkCanceled();
          if (symbol instanceof OCFunctionSymbol && scope.accept(symbol.getContainingFile())) {
            OCFunctionSymbol f = (OCFunctionSymbol)symbol;
            OCQualifiedName resolvedQualifiedName = f.getResolvedQualifiedName();
            // A function without a resolved name cannot be matched to an owner, so it is skipped
            // and the scan continues.
            if (resolvedQualifiedName == null) return true;
            OCQualifiedName qualifier = resolvedQualifiedName.getQualifier();
            if (p.isFriend() || (f.isFriendFunction() && !f.isCppOperator()) ||
                (qualifier != null && toProcess.contains(qualifier.dropArguments()))) {
              // Returning true here skips just this symbol and continues the enumeration.
              if (f.isLocalInFile() && !Comparing.equal(contextFile, f.getContainingFile())) {
                // pointless searching outside the file
                return true;
              }
              // Shadows the outer context file; the candidate's own file is used when comparing
              // types.
              OCFile file = f.getContainingOCFile();
              if (resolved != null && !f.getType().equalsAfterResolving(resolved, file)) {
                return true;
              }
              return resultProcessor.process(f);
            }
          }
          return true;
        }
      };
      // Enumerates the top-level and member symbols named functionName; localProcessor filters
      // them.
      OCGlobalProjectSymbolsCache.processTopLevelAndMemberSymbols(p.getProject(), localProcessor, p.functionName);
      // Reduce-mode results are delivered only after the whole scan, in HashMap iteration order,
      // which is unspecified.
      if (resultProcessor != consumer) {
        new CollectionQuery<OCFunctionSymbol>(symbolsByName.values()).forEach(consumer);
      }
    }
  }

}
