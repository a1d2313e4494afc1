/*
 * Walks the type hierarchy breadth-first from the source type and reports inheritors and
 * extensions found in the global project symbol cache. A queue of types still to expand and a set
 * of symbols already met are shared by the loop and the per-level processor. The processor reports
 * each qualifying candidate once, and when indirect inheritors are wanted it queues that candidate
 * to be expanded later. processQuery returns as soon as a cache call returns false, which is how a
 * consumer's false stops the whole walk.
 */
package com.jetbrains.swift.search.inheritor;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.preprocessor.OCFileUtil;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.globalCache.SwiftGlobalProjectSymbolsCache;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftOverrideUtil;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class SwiftTypeInheritorSearcher extends QueryExecutorBase<OCSymbol, SwiftTypeInheritorsSearch.SearchParameters> {

  @Override
  public void processQuery(@NotNull SwiftTypeInheritorsSearch.SearchParameters p, @NotNull Processor<? super OCSymbol> consumer) {
    Project project = p.getProject();

    SwiftTypeSymbol sourceSymbol = p.getSourceSymbol();
    // A search that starts from an extension reports nothing.
    if (sourceSymbol.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration) {
      return;
    }

    Queue<SwiftTypeSymbol> toCheck = new LinkedList<>();
    toCheck.add(sourceSymbol);

    Set<SwiftTypeSymbol> seen = new HashSet<>();
    // A candidate is added to seen before its scope is checked, so a symbol outside the scope is
    // rejected once and never tried again.
    seen.add(sourceSymbol);

    while (!toCheck.isEmpty()) {
      SwiftTypeSymbol symbol = toCheck.poll();

      boolean isSourceSymbol = sourceSymbol == symbol;
      // Only the first level, the source itself, uses myDirectExtensions. Every deeper level uses
      // myExtensionsOfInheritors.
      final boolean shouldProcessExtensions = isSourceSymbol ? p.myDirectExtensions : p.myExtensionsOfInheritors;
      Processor<SwiftTypeSymbol> processor = candidate -> {
        if (seen.add(candidate) && isInScope(p.getScope(), sourceSymbol, candidate, project)) {
          SwiftContext context = SwiftContext.of(candidate, project);
          // A candidate qualifies when it extends the type now being expanded, or when it directly
          // inherits from that type.
          if (shouldProcessExtensions && isExtension(symbol, candidate, context) ||
              p.myDirectInheritors && checkInheritor(symbol, candidate, context)) {
            if (p.myIndirectInheritors) {
              // When an extension qualifies, the walk continues from the extended base type
              // instead. That base is reported before the extension, and only when it differs from
              // the extension and has not been seen before.
              if (p.myExtensionsOfInheritors && candidate instanceof SwiftExtensionSymbol) {
                SwiftTypeSymbol base = SwiftTypeUtil.unwrapExtensionSymbol(candidate);
                if (base != candidate && seen.add(base)) {
                  toCheck.add(base);
                  if (!consumer.process(base)) {
                    return false;
                  }
                }
              }
              else {
                toCheck.add(candidate);
              }
            }
            // The candidate is queued before it is reported, so its own inheritors are still
            // searched later unless the consumer stops the walk.
            return consumer.process(candidate);
          }
        }

        return true;
      };

      // Each name returned as an alias of the type's name is searched, so a subtype that names its
      // supertype through one of these names is found too.
      for (String className : SwiftGlobalProjectSymbolsCache.getAllPossibleAliases(symbol.getName(), project)) {
        if (p.myDirectInheritors || p.myIndirectInheritors) {
          if (!SwiftGlobalProjectSymbolsCache.processTypesBySuperType(project, className, processor)) {
            return;
          }
        }

        // Extensions are looked up under the same name, but only on levels where extensions are
        // wanted.
        if (shouldProcessExtensions) {
          if (!SwiftGlobalProjectSymbolsCache.processExtensionSymbolsByClass(project, processor, className)) {
            return;
          }
        }
      }
    }
  }

  private static boolean isExtension(@NotNull SwiftTypeSymbol sourceSymbol,
                                     @NotNull SwiftSymbol possibleExtension,
                                     @NotNull SwiftContext context) {
    // Only extension symbols can match, and they match when the type they extend resolves to the
    // given type.
    if (!(possibleExtension instanceof SwiftExtensionSymbol)) {
      return false;
    }

    SwiftType extendedType = ((SwiftExtensionSymbol)possibleExtension).getBaseType();
    return SwiftTypeUtilKt.resolvesTo(extendedType, sourceSymbol, context);
  }

  private static boolean checkInheritor(@NotNull SwiftTypeSymbol base, @NotNull SwiftTypeSymbol impl, @NotNull SwiftContext context) {
    // A type never counts as its own inheritor, and a type that cannot have child types has none.
    if (base != impl && SwiftOverrideUtil.canHaveChildType(base)) {
      // A class can only be inherited by a class. For example, a struct that lists a class as a
      // supertype is rejected before its supertypes are resolved.
      if (base.getDeclarationKind() == SwiftDeclarationKind.classDeclaration && impl.getDeclarationKind() != SwiftDeclarationKind.classDeclaration) {
        return false;
      }

      // One supertype that resolves to the base is enough.
      return impl.getSuperTypes(context.getProject()).stream().anyMatch(t -> SwiftTypeUtilKt.resolvesTo(t, base, context));
    }
    return false;
  }

  private static boolean isInScope(@NotNull SearchScope searchScope, @NotNull SwiftSymbol source, @NotNull SwiftSymbol symbol, @NotNull Project project) {
    // for a local scope, check where the candidate itself is defined
    if (searchScope instanceof LocalSearchScope) {
      PsiElement resolved = symbol.locateDefinition(project);
      return resolved != null && PsiSearchScopeUtil.isInScope(searchScope, resolved);
    }

    // When both the source and the candidate come from library module files, the candidate counts
    // as in scope whatever the scope is.
    if (SwiftModuleIOCacheUtils.isLibraryModuleFile(source.getContainingFile()) && SwiftModuleIOCacheUtils.isLibraryModuleFile(symbol.getContainingFile())) return true;

    // Other scopes are checked against the candidate's file; without a file, the result is
    // false.
    VirtualFile virtualFile = OCFileUtil.getVirtualFile(symbol.findContainingPsiFile());
    return virtualFile != null && searchScope.contains(virtualFile);
  }
}
