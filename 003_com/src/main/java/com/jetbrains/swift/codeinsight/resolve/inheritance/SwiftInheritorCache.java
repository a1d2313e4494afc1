/*
 * Declares a project-level service, fetched through getInstance, that answers getSelf queries. A
 * query takes a type symbol, one of its ancestors and a SwiftContext, and may also take a foreign
 * substitutor. It returns a SwiftTypeSymbol or null.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftInheritorCache {
  @Nullable
  SwiftTypeSymbol getSelf(@NotNull SwiftTypeSymbol typeSymbol,
                          @NotNull SwiftTypeSymbol ancestorSymbol,
                          @NotNull SwiftContext context);

  /**
   * This overload adds a foreign substitutor, which may be null; the three-argument form above
   * takes none.
   */
  @Nullable
  SwiftTypeSymbol getSelf(@NotNull SwiftTypeSymbol typeSymbol,
                          @NotNull SwiftTypeSymbol ancestorSymbol,
                          @Nullable SwiftSubstitutor foreignSubstitutor,
                          @NotNull SwiftContext context);


  /**
   * The service is looked up per project through Project.getService, so each project resolves its
   * own registered implementation.
   */
  static @NotNull SwiftInheritorCache getInstance(@NotNull Project project) {
    return project.getService(SwiftInheritorCache.class);
  }
}
