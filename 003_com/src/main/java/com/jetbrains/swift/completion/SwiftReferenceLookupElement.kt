/*
 * Turns one resolved Swift symbol into a completion lookup item for a reference. It computes the
 * displayed name, its escaped insertion text and the code place once, at construction, and the
 * overrides return them. The call flag picks the insert handler: the call form or the plain
 * reference form.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol

import javax.swing.Icon

class SwiftReferenceLookupElement(
  symbolResult: SwiftSymbolResult<out SwiftSymbol>,
  private val reference: SwiftReferenceElement<*>?,
  private val isCall: Boolean,
  escapeKind: EscapeKind,
  private val project: Project
) : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {
  /**
   * Under the qualified-reference escape kind, a symbol named self is shown with backticks, e.g.
   * `self`. Every other name is kept as is and is only escaped into lookup below.
   */
  val name = if (escapeKind == EscapeKind.qualifiedRef && symbol.name == "self") "`self`" else symbol.name
  private val place = SwiftPlace.of(reference, project)
  private val lookup = SwiftNameUtil.escapeName(name, escapeKind)

  override fun getReference(): SwiftReferenceElement<*>? = reference

  override fun isCall() = isCall

  override fun getPlace(): SwiftPlace = place

  override fun getLookup(): String = lookup

  override fun getIcon(): Icon? = symbol.getIcon(project)

  override fun getInsertHandler(): SwiftCallableInsertHandler {
    return if (isCall) SwiftCallableInsertHandler.FOR_CALL else SwiftCallableInsertHandler.FOR_REFERENCE
  }

  override fun renderName(): String {
    return name
  }
}
