/*
 * Wraps the reference element being completed together with one resolved qualified symbol. It
 * displays and inserts the symbol's DocC reference text, shows the symbol's presentable name as
 * type text, and uses SwiftDoccSymbolReferenceInsertHandler to close the link.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceElement
import com.jetbrains.swift.psi.impl.SwiftDoccQualifiedSymbol

class SwiftDoccSymbolReferenceLookupElement(
  referenceElement: SwiftDoccSymbolReferenceElement,
  val symbol: SwiftDoccQualifiedSymbol
) : SwiftLookupElement<SwiftDoccSymbolReferenceElement>(referenceElement) {

  override fun getInsertHandler(): InsertHandler<LookupElement> = SwiftDoccSymbolReferenceInsertHandler

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
    presentation.typeText = symbol.symbol.presentableName
  }

  override fun getLookupString() = symbol.doccReferenceText

  /**
   * Adds the symbol to the base comparison, so suggestions for the same reference element but
   * different symbols stay distinct.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as SwiftDoccSymbolReferenceLookupElement

    if (symbol != other.symbol) return false

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    // Combines the base hash with the symbol's hash so that equal elements get equal hashes.
    result = 31 * result + symbol.hashCode()
    return result
  }
}
