// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.execution.testing;

import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;

import java.util.function.Supplier;

public abstract class CidrTestFrameworkBase {
  /** Computes from the symbol tables; while they are being built (dumb mode) gives the default instead. */
  public static <T> T getFromSymbols(T defaultValue, Project project, Supplier<T> computation) {
    if (DumbService.isDumb(project)) return defaultValue;
    return computation.get();
  }
}
