/*
 * Restricts Swift go-to-by-name lookup to type symbols by handing an instanceof SwiftTypeSymbol
 * filter to the base contributor.
 */
package com.jetbrains.swift.navigation;

import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

public class SwiftGotoClassContributor extends SwiftGotoByNameContributor {
  public SwiftGotoClassContributor() {
    super((SwiftSymbol val) -> val instanceof SwiftTypeSymbol);
  }
}
