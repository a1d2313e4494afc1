/*
 * Looks up Objective-C class and member symbols by plain name in the project-wide symbol cache,
 * without file or scope context; the property lookups chain onto resolveToClass.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.OCGlobalProjectSymbolsCache;
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

public class ContextFreeResolveUtil {
  /**
   * Returns the first cached top-level symbol named finalClassName that is a class, not a
   * predefinition, and has no category name. Returns null when none qualifies; with several
   * matches, the cache's order decides.
   */
  @Nullable
  public static OCClassSymbol resolveToClass(final String finalClassName, Project project) {
    final Ref<OCClassSymbol> resolution = new Ref<>();
    OCGlobalProjectSymbolsCache.processTopLevelSymbols(project, new Processor<>() {
      @Override
      public boolean process(OCSymbol ocSymbol) {
        if (ocSymbol instanceof OCClassSymbol && ocSymbol.getName().equals(finalClassName) && !ocSymbol.isPredefinition() &&
            ((OCClassSymbol)ocSymbol).getCategoryName() == null) {
          resolution.set((OCClassSymbol)ocSymbol);
          // Returning false stops the scan once a match is stored.
          return false;
        }
        return true;
      }
    }, finalClassName);
    return resolution.get();
  }

  @Nullable
  public static OCMemberSymbol resolveToProperty(final String className, final String propertyName, Project project) {
    // A null class name gives null before any cache scan.
    if (className == null) return null;
    return resolveToProperty(propertyName, resolveToClass(className, project));
  }

  /**
   * Returns the first member processMembers reports for propertyName, or null for a null class or
   * no match.
   */
  public static OCMemberSymbol resolveToProperty(String propertyName, OCClassSymbol symbol) {
    if (symbol == null) return null;
    CommonProcessors.FindFirstProcessor<OCMemberSymbol> processor = new CommonProcessors.FindFirstProcessor<>();
    symbol.processMembers(propertyName, processor);
    return processor.getFoundValue();
  }
}
