/*
 * Describes a completion item that offers a Swift initializer as an attribute. The text is "@"
 * followed by the qualifier and the escaped type name, and it serves as both the lookup string and
 * the rendered name. Insertion is delegated to the callable insert handler set up for attribute
 * initializers.
 */
package com.jetbrains.swift.completion

import com.intellij.util.PlatformIcons
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftInitializerSymbol

import javax.swing.Icon

class SwiftAttributeInitializerLookupElement(symbolResult: SwiftSymbolResult<out SwiftInitializerSymbol>,
                                             private val place: SwiftPlace,
                                             qualifier: String,
                                             typeName: String) : SwiftBaseReferenceLookupElement<SwiftInitializerSymbol>(symbolResult) {

  /**
   * No reference element backs this item, so the reference is always null.
   */
  override fun getReference(): SwiftReferenceElement<*>? = null

  private val lookup: String = "@$qualifier${SwiftNameUtil.escapeName(typeName)}"

  private val insertHandler: SwiftCallableInsertHandler = SwiftCallableInsertHandler.FOR_ATTRIBUTE_INITIALIZER

  override fun getPlace() = place

  override fun getLookup() = lookup

  /**
   * The item always counts as a call, whatever the symbol.
   */
  override fun isCall(): Boolean = true

  override fun getIcon(): Icon = PlatformIcons.ANNOTATION_TYPE_ICON

  override fun getInsertHandler(): SwiftCallableInsertHandler =insertHandler

  override fun renderName(): String = lookup
}
