/*
 * Declares a project-level service that gives a non-null SwiftSubstitutor for Swift type symbols;
 * callers reach it through getInstance.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftSubstitutionCache {
  @NotNull
  SwiftSubstitutor get(@NotNull SwiftTypeSymbol symbol);

  /**
   * This overload also takes a second symbol, an existing substitutor and a context, all of which
   * must be non-null.
   */
  @NotNull
  SwiftSubstitutor get(@NotNull SwiftTypeSymbol symbol,
                       @NotNull SwiftTypeSymbol withArguments,
                       @NotNull SwiftSubstitutor substitutor,
                       @NotNull SwiftContext context);

  @NotNull
  static SwiftSubstitutionCache getInstance(@NotNull Project project) {
    // ServiceManager returns the implementation registered for this interface in the given
    // project.
    return ServiceManager.getService(project, SwiftSubstitutionCache.class);
  }
}
