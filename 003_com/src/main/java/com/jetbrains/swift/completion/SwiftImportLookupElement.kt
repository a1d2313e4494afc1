/*
 * Builds a completion item for an import path entry, which can be a module or another symbol. When
 * the symbol is a module and part of its path is already typed, the lookup string keeps only the
 * remaining text. The presentation name is always the full symbol name. Because isCall is fixed to
 * false, the item always uses the reference insert handler and never the call one.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftModuleSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import javax.swing.Icon

class SwiftImportLookupElement(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                               private val place: SwiftPlace,
                               qualifierPath: String,
                               private val project: Project)
  : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {

  override fun getPlace() = place

  override fun getReference(): SwiftReferenceElement<*>? = null

  // Module names are shown relative to the already typed qualifier path
  private val lookup: String = if (symbol is SwiftModuleSymbol && qualifierPath.isNotEmpty())
    /**
     * substringAfter cuts at the first match of qualifierPath: "Foo.Bar" after "Foo." becomes
     * "Bar". If the path does not occur at all, the whole name is returned unchanged.
     */
    symbol.name.substringAfter(qualifierPath)
  else
    symbol.name

  override fun getLookup(): String = lookup

  override fun isCall(): Boolean = false

  override fun getIcon(): Icon? = symbol.getIcon(project)

  /**
   * isCall() is always false here, so this always returns FOR_REFERENCE.
   */
  override fun getInsertHandler(): SwiftCallableInsertHandler = if (isCall()) SwiftCallableInsertHandler.FOR_CALL else SwiftCallableInsertHandler.FOR_REFERENCE

  /**
   * This differs from getLookup on purpose: the list shows the full name even when the inserted
   * text is shortened.
   */
  override fun renderName(): String = symbol.name

}
