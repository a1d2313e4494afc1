/*
 * Builds a completion item that calls an initializer through the name of the type it creates. The
 * type comes from the self entry of the symbol result's substitutor. The lookup text is that
 * type's name, or "init" when no type is known, passed through SwiftNameUtil.escapeName for a
 * non-qualified reference. The item is always a call, using the call insert handler, and its place
 * and icon project come from the reference it was created for.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import javax.swing.Icon

class SwiftInitCallLookupElement(symbolResult: SwiftSymbolResult<out SwiftInitializerSymbol>,
                                 private val reference: SwiftReferenceElement<*>) : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {

  override fun getReference(): SwiftReferenceElement<*> = reference

  /**
   * Computed on each access from the substitutor rather than stored, so it reflects the
   * substitutor as it stands when read.
   */
  val type: SwiftTypeSymbol? get() = substitutor.self

  override fun getPlace(): SwiftPlace = SwiftPlace.of(reference)

  /**
   * Example: an initializer whose self type is Point gets the lookup "Point", escaped as a
   * non-qualified reference; with no self type the text is "init".
   */
  private val lookup: String = SwiftNameUtil.escapeName(type?.name ?: "init", EscapeKind.nonQualifiedRef)

  override fun getLookup(): String = lookup

  override fun getIcon(): Icon? = symbol.getIcon(reference.project)

  private val insertHandler: SwiftCallableInsertHandler = SwiftCallableInsertHandler.FOR_CALL

  override fun getInsertHandler(): SwiftCallableInsertHandler = insertHandler

  override fun isCall(): Boolean = true

  override fun renderName(): String = getLookup()
}
