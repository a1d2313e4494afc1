/*
 * Builds a completion item for a type's metatype expression, written as the name followed by
 * ".self". The lookup string and the rendered name are both that text, and no insert handler is
 * set. Place and icon come from the given reference. The type offered to completion is the base
 * class's prepared type wrapped as a metatype, choosing the protocol form for protocol symbols and
 * the implementation form otherwise.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import javax.swing.Icon

class SwiftMetaTypeLookupElement(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                                 private val reference: SwiftReferenceElement<*>)
  : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {

  override fun getReference(): SwiftReferenceElement<*> = reference

  override fun getPlace() = SwiftPlace.of(reference)

  /**
   * Example: a symbol named Int gives the lookup "Int.self".
   */
  private val lookup: String = symbol.name + ".self"

  override fun getLookup(): String = lookup

  override fun getIcon(): Icon? = symbol.getIcon(reference.project)

  override fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in SwiftSymbolResult<out SwiftSymbol>>>? = null

  override fun isCall(): Boolean = false

  /**
   * A null type from the base class stays null, so no metatype is built. Otherwise a protocol
   * symbol gets a protocol metatype and any other symbol an implementation metatype, matching the
   * kind of metatype each ".self" expression has.
   */
  override fun prepareType(): SwiftType? {
    return super.prepareType()?.let {
      if (symbol is SwiftProtocolSymbol) {
        SwiftTypeFactory.getInstance().createProtocolMetaType(it)
      }
      else {
        SwiftTypeFactory.getInstance().createImplementationMetaType(it)
      }
    }
  }

  override fun renderName(): String = getLookup()

}
