// Stand-in for the C-family engine: the project's top-level C-family symbols by name. No C-family files are indexed here:
// the symbols are those of the tables built so far in C-family contexts (e.g. the Objective-C symbols the bridging makes
// for Swift files included there).
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

public final class OCGlobalProjectSymbolsCache {
  private OCGlobalProjectSymbolsCache() {
  }

  /** Hands the project's top-level symbols of that name (all for null) to the processor; false when it stopped. */
  public static boolean processTopLevelSymbols(Project project, Processor<? super OCSymbol> processor, String name) {
    com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache cache =
      com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache.getInstance(project);
    for (com.jetbrains.cidr.lang.CLanguageKind kind : com.jetbrains.cidr.lang.CLanguageKind.values()) {
      for (com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable table : cache.allTablesOfLanguageKind(kind)) {
        for (OCSymbol symbol : table.getContents()) {
          if ((name == null || name.equals(symbol.getName())) && !processor.process(symbol)) return false;
        }
      }
    }
    return true;
  }

  /** Hands the top-level symbols of that name and the members of that name of every top-level class to the processor. */
  public static boolean processTopLevelAndMemberSymbols(Project project, Processor<? super OCSymbol> processor, String name) {
    if (!processTopLevelSymbols(project, processor, name)) return false;
    return processTopLevelSymbols(project, symbol ->
      !(symbol instanceof com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer) ||
      ((com.jetbrains.cidr.lang.symbols.symtable.OCMembersContainer<?>)symbol).processMembers(name, processor), null);
  }
}
