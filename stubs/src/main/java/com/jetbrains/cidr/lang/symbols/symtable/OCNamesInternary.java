// Stand-in for the C-family engine: interns symbol names (older name of OCNamesInterner).
package com.jetbrains.cidr.lang.symbols.symtable;

public final class OCNamesInternary {
  private OCNamesInternary() {
  }

  public static String intern(String name) {
    return OCNamesInterner.intern(name);
  }
}
