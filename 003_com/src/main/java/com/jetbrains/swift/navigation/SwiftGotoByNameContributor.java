/*
 * Feeds Swift symbols from the project's global symbol cache into the IDE's choose-by-name popups.
 * processNames lists candidate names from the cache. processElementsWithName looks a chosen name
 * up both as a qualified name and as the class that extensions extend. Each match that passes the
 * scope and filter checks is wrapped in a navigation item. The constructor's condition lets one
 * class serve popups that show different sets of symbols.
 */
package com.jetbrains.swift.navigation;

import com.intellij.navigation.ChooseByNameContributorEx;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache;
import com.jetbrains.swift.search.SwiftSymbolNavigationItem;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeDeclarationSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoByNameContributor implements ChooseByNameContributorEx {
  /**
   * Extra test that each symbol must pass in isSymbolInScope before it is offered.
   */
  @NotNull private final Condition<? super SwiftSymbol> myFilter;

  @SuppressWarnings("WeakerAccess")
  public SwiftGotoByNameContributor(@NotNull final Condition<? super SwiftSymbol> filter) {
    myFilter = filter;
  }

  /** Go to Symbol (gotoSymbolContributor): every symbol may be listed. */
  public SwiftGotoByNameContributor() {
    this(symbol -> true);
  }

  @Override
  public void processNames(@NotNull final Processor<? super String> processor, @NotNull final GlobalSearchScope scope, @Nullable IdFilter filter) {
    final Project project = scope.getProject();
    if (project == null) {
      OCLog.LOG.error("project is null");
      return;
    }
    for (String s : SwiftGlobalProjectSymbolsCache.getAllSymbolNames(project)) {
      // The literal name "extension" is skipped, so it is never offered as a searchable name.
      if ("extension".equals(s)) {
        continue;
      }
      // A false return from the processor ends the name enumeration early.
      if (!processor.process(s)) {
        break;
      }
    }
  }

  @Override
  public void processElementsWithName(@NotNull final String name, @NotNull final Processor<? super NavigationItem> processor, @NotNull final FindSymbolParameters parameters) {
    final Project project = parameters.getProject();
    // With library search on, the full Swift scope is used; otherwise the project-only Go to
    // Symbol scope is used.
    final GlobalSearchScope scope = parameters.isSearchInLibraries() ? SwiftResolveUtil.getAllScope(project) : OCSearchScope.getGotoSymbolScope(project, false);
    final Processor<SwiftSymbol> selectorProcessor = symbol -> {
      // Objective-C type declaration symbols are never listed; returning true skips the symbol but
      // keeps processing the rest.
      if (symbol instanceof SwiftObjcTypeDeclarationSymbol) return true;
      if (!isSymbolInScope(scope, symbol)) return true;
      return processor.process(new SwiftSymbolNavigationItem(symbol, project));
    };
    SwiftGlobalProjectSymbolsCache.processByQualifiedName(project, selectorProcessor, name);
    SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, selectorProcessor, name);
  }

  private boolean isSymbolInScope(@NotNull GlobalSearchScope scope, @NotNull SwiftSymbol symbol) {
    VirtualFile containingFile = symbol.getContainingFile();
    // A symbol with no containing file is treated as out of scope, whatever the filter says.
    return containingFile != null && myFilter.value(symbol) && scope.contains(containingFile);
  }
}
