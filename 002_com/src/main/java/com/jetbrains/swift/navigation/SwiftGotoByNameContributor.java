/*
 * Feeds Swift symbols to the IDE's go-to-by-name lookup. getNames offers every cached symbol name,
 * and getSymbolsByName runs two cache passes, by qualified name and by extended class. Both passes
 * go through one processor that skips SwiftObjcTypeDeclarationSymbol instances and collects the
 * symbols that pass the constructor's filter and whose file lies in the chosen scope.
 */
package com.jetbrains.swift.navigation;

import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope;
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.symbols.SwiftGlobalProjectSymbolsCache;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcTypeDeclarationSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGotoByNameContributor implements GotoClassContributor {
  private Condition<? super SwiftSymbol> myFilter;

  public SwiftGotoByNameContributor(Condition<? super SwiftSymbol> filter) {
    myFilter = filter;
  }

  @NotNull
  @Override
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    // Copying into a new HashSet removes duplicate names and lets the removal below act on a local
    // set, so the literal name extension is never offered.
    Set<String> names = new HashSet<>(SwiftGlobalProjectSymbolsCache.getAllSymbolNames(project));
    names.remove("extension");

    final String[] strings = ArrayUtil.toStringArray(names);
    return strings;
  }

  @NotNull
  @Override
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    final NavigationItem[] items = (NavigationItem[])getSymbolsByName(name, project, includeNonProjectItems);
    return items;
  }

  public SwiftSymbol[] getSymbolsByName(String name, Project project, boolean includeNonProjectItems) {
    List<SwiftSymbol> symbols = new ArrayList<>();
    // Including non-project items widens the search to SwiftResolveUtil's all-scope; otherwise the
    // go-to-symbol scope from OCSearchScope applies.
    GlobalSearchScope scope = includeNonProjectItems ? SwiftResolveUtil.getAllScope(project)
                                                     : OCSearchScope.getGotoSymbolScope(project, false);
    // Always returns true, so neither cache pass stops early; symbols without a containing file
    // are skipped because scope membership is checked on the file.
    Processor<SwiftSymbol> processor = symbol -> {
      if (symbol instanceof SwiftObjcTypeDeclarationSymbol) {
        return true;
      }
      VirtualFile file = symbol.getContainingFile();
      if (file != null && myFilter.value(symbol) && scope.contains(file)) {
        symbols.add(symbol);
      }
      return true;
    };
    SwiftGlobalProjectSymbolsCache.processByQualifiedName(project, processor, name);

    // Feeds the same processor, so extension symbols found for the class name land in the same
    // list.
    SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, processor, name);

    final SwiftSymbol[] result = symbols.toArray(new SwiftSymbol[symbols.size()]);
    // Sorts by the symbols' natural ordering, so the result order does not depend on which pass
    // found each symbol.
    Arrays.sort(result);
    return result;
  }

  @Nullable
  @Override
  public String getQualifiedName(NavigationItem item) {
    Object symbol = item;

    // Virtual PSI wrappers are unwrapped to their symbol first; type symbols report a qualified
    // name, other Swift symbols their presentable name, and anything else null.
    if (symbol instanceof OCSymbolHolderVirtualPsiElement) {
      symbol = ((OCSymbolHolderVirtualPsiElement)item).getSymbol();
    }
    if (symbol instanceof SwiftTypeSymbol) {
      return ((SwiftTypeSymbol)symbol).getQualifiedName();
    }
    if (symbol instanceof SwiftSymbol) {
      return ((SwiftSymbol)symbol).getPresentableName();
    }
    return null;
  }

  @Nullable
  @Override
  public String getQualifiedNameSeparator() {
    return ".";
  }
}
