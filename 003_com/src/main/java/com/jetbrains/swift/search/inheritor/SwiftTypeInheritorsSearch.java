/*
 * A query factory for Swift type inheritor searches, whose executors are registered under the
 * cidr.lang.swiftTypeInheritorsSearch extension point. The searchers in this package read its
 * SearchParameters. The factory methods set four flags: direct inheritors, indirect inheritors,
 * direct extensions of the source, and extensions of inheritors. The SearchParameters constructor
 * repairs or clears combinations that cannot be used. search skips the executors entirely when no
 * flag is left on.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ExtensibleQueryFactory;
import com.intellij.util.EmptyQuery;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public final class SwiftTypeInheritorsSearch
  extends ExtensibleQueryFactory<OCSymbol, SwiftTypeInheritorsSearch.SearchParameters> {
  private static final ExtensionPointName<QueryExecutor<OCSymbol, SearchParameters>> EP_NAME =
    ExtensionPointName.create("cidr.lang.swiftTypeInheritorsSearch");

  /**
   * The single instance whose createQuery runs all the executors registered under EP_NAME.
   */
  private static final SwiftTypeInheritorsSearch INSTANCE = new SwiftTypeInheritorsSearch();

  private SwiftTypeInheritorsSearch() {
    super(EP_NAME);
  }

  public static SearchParameters getParametersForDirectInheritors(@NotNull SwiftTypeSymbol sourceSymbol,
                                                                  @NotNull SearchScope scope,
                                                                  @NotNull Project project) {
    // Sets direct inheritors only.
    return getParameters(sourceSymbol, scope, project, true, false, false, false);
  }

  public static SearchParameters getParametersForAllInheritors(@NotNull SwiftTypeSymbol sourceSymbol,
                                                               @NotNull SearchScope scope,
                                                               @NotNull Project project) {
    // Sets direct and indirect inheritors, so the searcher keeps expanding the inheritors it
    // finds.
    return getParameters(sourceSymbol, scope, project, true, true, false, false);
  }

  public static SearchParameters getParametersForAllInheritorsAndDirectExtensions(@NotNull SwiftTypeSymbol sourceSymbol,
                                                           @NotNull SearchScope scope,
                                                           @NotNull Project project) {
    // Does the same as the all-inheritors search and also reports the extensions of the source
    // type itself.
    return getParameters(sourceSymbol, scope, project, true, true, true, false);
  }

  @NotNull
  public static SearchParameters getParameters(@NotNull SwiftTypeSymbol sourceSymbol,
                                               @NotNull SearchScope scope,
                                               @NotNull Project project,
                                               boolean directInheritors,
                                               boolean indirectInheritors,
                                               boolean directExtensions,
                                               boolean inheritorExtensions) {
    return new SearchParameters(sourceSymbol, scope, project, directInheritors, indirectInheritors, directExtensions, inheritorExtensions);
  }

  /**
   * Holds the immutable search options. The fields are package-private and are read directly by
   * the searchers.
   */
  public static final class SearchParameters {
    @NotNull final SwiftTypeSymbol mySourceSymbol;
    @NotNull final SearchScope myScope;
    @NotNull final Project myProject;
    final boolean myDirectInheritors;
    final boolean myIndirectInheritors;
    final boolean myDirectExtensions;
    final boolean myExtensionsOfInheritors;

    private SearchParameters(@NotNull SwiftTypeSymbol sourceSymbol,
                             @NotNull SearchScope scope,
                             @NotNull Project project,
                             boolean directInheritors,
                             boolean indirectInheritors,
                             boolean directExtensions,
                             boolean extensionsOfInheritors) {
      // Indirect inheritors are reached only through direct ones, so this combination is logged as
      // an error and repaired rather than rejected. For example, (direct false, indirect true)
      // becomes (true, true).
      if (indirectInheritors && !directInheritors) {
        OCLog.LOG.error("Unsupported argument combination");
        directInheritors = true;
      }
      // Extensions of inheritors are repaired the same way, since they also need inheritors to be
      // found first.
      if (extensionsOfInheritors && !directInheritors) {
        OCLog.LOG.error("Unsupported argument combination");
        directInheritors = true;
      }

      // For a type whose members cannot be overridden, all inheritor flags are cleared and only
      // myDirectExtensions is kept. An all-inheritors search on such a type ends up empty.
      if (!SwiftOverrideUtil.canMembersBeOverridden(sourceSymbol)) {
        directInheritors = false;
        indirectInheritors = false;
        extensionsOfInheritors = false;
      }

      mySourceSymbol = sourceSymbol;
      myScope = scope;
      myProject = project;
      myDirectInheritors = directInheritors;
      myIndirectInheritors = indirectInheritors;
      myDirectExtensions = directExtensions;
      myExtensionsOfInheritors = extensionsOfInheritors;
    }

    private boolean isEmpty() {
      // True when every flag is off, which search uses to skip the executors.
      return !myDirectInheritors && !myIndirectInheritors && !myDirectExtensions && !myExtensionsOfInheritors;
    }

    @NotNull
    public SwiftTypeSymbol getSourceSymbol() {
      return mySourceSymbol;
    }

    @NotNull
    public SearchScope getScope() {
      return myScope;
    }

    @NotNull
    public Project getProject() {
      return myProject;
    }
  }

  public static Query<OCSymbol> search(SearchParameters searchParameters) {
    // An empty query is returned without calling any executor, so searchers never see parameters
    // that ask for nothing.
    return searchParameters.isEmpty() ? EmptyQuery.getEmptyQuery() : INSTANCE.createQuery(searchParameters);
  }
}
