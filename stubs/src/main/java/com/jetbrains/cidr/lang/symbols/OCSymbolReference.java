// Stand-in for the C-family engine: a name that refers to symbols; here it holds the symbols it resolves to.
package com.jetbrains.cidr.lang.symbols;

import java.util.List;

public class OCSymbolReference {
  private final String myName;
  private final List<OCSymbol> myTargets;

  public OCSymbolReference(String name, List<OCSymbol> targets) {
    myName = name;
    myTargets = targets;
  }

  public String getName() {
    return myName;
  }

  public List<OCSymbol> resolveToSymbols(OCResolveContext context) {
    return myTargets;
  }
}
