/*
 * Builds type text marked as canonical. Each type symbol is written as its fully qualified name,
 * resolved against the project and then escaped.
 */
package com.jetbrains.swift.psi.types

import com.intellij.openapi.project.Project
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftCanonicalPresentationBuilder(private val project: Project) : SwiftTypePresentationBuilder() {
  override val isCanonical: Boolean
    get() = true

  override fun appendQualifiedTypeSymbolName(symbol: SwiftTypeSymbol) {
    // The qualified name is escaped as a whole string, so separators and reserved words are
    // handled by the name utility.
    append(SwiftNameUtil.escapeQualifiedTypeName(symbol.getQualifiedName(project).toString()))
  }
}
