// Stand-in for the C-family engine: an extension that can stop the building of symbols.
package com.jetbrains.cidr.lang.symbols.symtable

interface OCBuildSymbolsVetoExtension {
  fun veto(): Boolean
}
