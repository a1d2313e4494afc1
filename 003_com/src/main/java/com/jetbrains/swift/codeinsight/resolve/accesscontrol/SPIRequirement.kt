package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Represents different sets of SPIs for different modules.
 * Entities may depend on multiple modules through transitive dependencies, having a requirement for joint set of spis.
 *
 * This is implemented as an inline linked-list of requirements: each one is required to have at least one intersecting SPI
 */
class SPIRequirement(private val symbol: SwiftSymbol, private val localSPIs: Set<String>, private val superRequirements: SPIRequirement?) {
  /**
   * Every link in the chain must share at least one SPI with the symbol's import. An empty
   * localSPIs never satisfies, and the chain ends at a null superRequirements.
   */
  private fun isSatisfiedBy(spisForSymbolImport: (SwiftSymbol) -> Set<String>): Boolean {
    val spiIntersection = localSPIs intersect spisForSymbolImport(symbol)
    return spiIntersection.isNotEmpty()
           && (superRequirements === null || superRequirements.isSatisfiedBy(spisForSymbolImport))
  }
}
