// Stand-in for the C-family engine: how thoroughly the symbol tables are built.
package com.jetbrains.cidr.lang.symbols.symtable.building;

public enum OCSymbolTablesBuildingMode {
  FAST, FULL
}
