/*
 * Declares a project-level service, fetched through getInstance, that returns a non-null
 * SwiftSubstitutor. It works either for one type symbol alone or for a target type relative to an
 * ancestor, given a foreign substitutor and a context.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftSubstitutionCache {
  @NotNull
  SwiftSubstitutor get(@NotNull SwiftTypeSymbol typeSymbol);

  /**
   * Unlike SwiftInheritorCache.getSelf, this form requires a non-null foreign substitutor and
   * never returns null.
   */
  @NotNull
  SwiftSubstitutor get(@NotNull SwiftTypeSymbol target,
                       @NotNull SwiftTypeSymbol ancestor,
                       @NotNull SwiftSubstitutor foreignSubstitutor,
                       @NotNull SwiftContext context);

  static @NotNull SwiftSubstitutionCache getInstance(@NotNull Project project) {
    return project.getService(SwiftSubstitutionCache.class);
  }
}
