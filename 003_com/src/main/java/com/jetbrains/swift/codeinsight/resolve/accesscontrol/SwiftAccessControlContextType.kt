/*
 * Judges access with isAccessibleFrom for the enclosing type symbol within the project, and passes
 * on whether the symbol is mutated.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.intellij.openapi.project.Project
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAccessControlContextType(val type: SwiftTypeSymbol, private val project: Project) : SwiftAccessControlContext() {
  override fun canAccess(symbol: SwiftSymbol, isMutated: Boolean): Boolean = isAccessibleFrom(symbol, type, project, isMutated)
}
