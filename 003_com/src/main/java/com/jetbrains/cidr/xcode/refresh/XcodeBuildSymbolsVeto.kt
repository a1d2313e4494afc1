/*
 * Vetoes building the symbol tables whenever the Xcode instance reports itself as broken.
 */
package com.jetbrains.cidr.xcode.refresh

import com.jetbrains.cidr.lang.symbols.symtable.OCBuildSymbolsVetoExtension
import com.jetbrains.cidr.xcode.Xcode

class XcodeBuildSymbolsVeto : OCBuildSymbolsVetoExtension {
  override fun veto(): Boolean {
    return Xcode.getInstance().isBroken
  }
}
