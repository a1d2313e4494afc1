// Stand-in for the C-family engine: the project's top-level C-family symbols by name (no C-family files are indexed here).
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

public final class OCGlobalProjectSymbolsCache {
  private OCGlobalProjectSymbolsCache() {
  }

  /** Hands the project's top-level symbols of that name to the processor; false when it stopped. */
  public static boolean processTopLevelSymbols(Project project, Processor<? super OCSymbol> processor, String name) {
    return true;
  }
}
