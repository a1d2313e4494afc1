/*
 * Offers a subscript call for completion. Its lookup text is the subscript's argument list inside
 * square brackets, and its rendered name is empty. The lookup string is computed once in init:
 * prepareType() is cast to SwiftFunctionType, and SwiftArgumentPlaceholderBuilder turns it into
 * argument text. Insertion goes through the argument-list insert handler.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol

import javax.swing.Icon

class SwiftSubscriptLookupElement internal constructor(symbolResult: SwiftSymbolResult<out SwiftSymbol>,
                                                       private val reference: SwiftReferenceElement<*>?,
                                                       private val isCall: Boolean,
                                                       private val project: Project) : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {
  /**
   * Computed once from the reference and project, and a null reference is passed on to
   * SwiftPlace.of as it is.
   */
  private val place: SwiftPlace = SwiftPlace.of(reference, project)

  private val lookup: String

  override fun getReference(): SwiftReferenceElement<*>? = reference

  override fun isCall(): Boolean = isCall

  override fun getPlace(): SwiftPlace = place

  override fun getLookup(): String = lookup

  override fun renderName(): String = ""

  override fun getIcon(): Icon? = symbol.getIcon(project)

  override fun getInsertHandler(): SwiftCallableInsertHandler = SwiftCallableInsertHandler.FOR_ARGUMENT_LIST

  init {
    // The cast throws ClassCastException if prepareType() returns anything other than a
    // SwiftFunctionType.
    val subscriptType = prepareType() as SwiftFunctionType
    lookup = "[${SwiftArgumentPlaceholderBuilder.getArgumentListText(subscriptType, project).text}]"
  }
}
