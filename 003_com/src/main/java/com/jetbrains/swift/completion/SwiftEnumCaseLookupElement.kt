/*
 * Builds a Swift enum case completion item whose lookup text is either the qualified or the
 * leading-dot form of the case name.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol

import icons.CidrLangIcons

import javax.swing.Icon

class SwiftEnumCaseLookupElement(
  symbolResult: SwiftSymbolResult<out SwiftEnumCaseSymbol>,
  useQualifiedName: Boolean,
  private val isCall: Boolean
) : SwiftBaseReferenceLookupElement<SwiftEnumCaseSymbol>(symbolResult) {

  /**
   * For a case red of type Color, the qualified form gives "Color.red" and the other gives ".red";
   * a missing containing type also yields ".red".
   */
  private val lookup = if (useQualifiedName) "${symbol.containingTypeSymbol?.name.orEmpty()}.${symbol.name}" else ".${symbol.name}"

  override fun getLookup(): String = lookup

  override fun getIcon(): Icon = CidrLangIcons.CodeAssistantEnumConst

  /**
   * The call insert handler is attached only when isCall is set; otherwise no handler is returned.
   */
  override fun getInsertHandler() = if (isCall) SwiftCallableInsertHandler.FOR_CALL else null

  override fun isCall() = isCall

  /**
   * The displayed name matches the lookup text.
   */
  override fun renderName() = getLookup()
}
