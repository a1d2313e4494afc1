/*
 * Template result pointing at a symbol's definition, whose text is the symbol's name with "()"
 * appended for function-typed symbols.
 */
package com.jetbrains.swift.editor.liveTemplates

import com.intellij.codeInsight.template.PsiElementResult
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiNamedElement
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftPsiElementResult(private val symbol: SwiftSymbol, project: Project) : PsiElementResult(symbol.locateDefinition(project)) {
  override fun toString(): String {
    if (symbol.swiftType is SwiftFunctionType) {
      return "${symbol.name}()"
    }
    // Prefers the PSI element's own name, falls back to the symbol name when that is null, and to
    // the base text when the element is not named.
    return (element as? PsiNamedElement)?.let { it.name ?: symbol.name } ?: super.toString()
  }
}
