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
                                                       override val reference: SwiftReferenceElement<*>?,
                                                       override val isCall: Boolean,
                                                       private val project: Project) : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {
  override val place: SwiftPlace = SwiftPlace.of(reference, project)

  override val lookup: String

  /**
   * There is no name because a subscript is shown only by its bracketed arguments.
   */
  override fun renderName(): String = ""

  override val icon: Icon? get() = symbol.getIcon(project)

  override val insertHandler: SwiftCallableInsertHandler get() = SwiftCallableInsertHandler.FOR_ARGUMENT_LIST

  /**
   * lookup has no initializer, so it must be assigned here, after the constructor properties
   * exist.
   */
  init {
    // For a subscript, the prepared type must be a SwiftFunctionType, or this cast throws.
    val subscriptType = prepareType() as SwiftFunctionType
    // Subscripts are called with square brackets, so the argument placeholders go inside "[...]"
    // instead of parentheses.
    lookup = "[${SwiftArgumentPlaceholderBuilder.getArgumentListText(subscriptType, project).text}]"
  }
}
