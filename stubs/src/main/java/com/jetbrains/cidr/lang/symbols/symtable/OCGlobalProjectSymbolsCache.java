// Stand-in for the C-family engine: the project-wide index of Objective-C/C top-level and member symbols. The host
// builds no Objective-C symbol tables, so the index is empty: the processors see no symbol.
package com.jetbrains.cidr.lang.symbols.symtable;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public final class OCGlobalProjectSymbolsCache {
  private OCGlobalProjectSymbolsCache() {
  }

  /** The top-level symbols with the name (all when null), until the processor returns false. */
  public static boolean processTopLevelSymbols(Project project, Processor<? super OCSymbol> processor, String name) {
    return true;
  }

  /** The class symbols that name the type as their superclass or a protocol, until the processor returns false. */
  public static boolean processSymbolsBySuperType(Project project, String superTypeName, Processor<? super OCSymbol> processor) {
    return true;
  }

  /** The top-level and member symbols with the name, until the processor returns false. */
  public static boolean processTopLevelAndMemberSymbols(Project project, Processor<? super OCSymbol> processor, String name) {
    return true;
  }
}
