/*
 * Builds a completion item for an implicit member reference, one written with a leading dot and no
 * explicit receiver. The text is assembled once at construction from an optional prefix, the
 * containing type's name when qualification is requested, a dot and the member name. That same
 * text is used both as the lookup string and as the rendered name. The item has no reference
 * element, always shows the enum-constant icon, and gets the call insert handler only when it
 * stands for a call.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import icons.CidrLangIcons
import javax.swing.Icon

class SwiftImplicitReferenceLookupElement(symbolResult: SwiftSymbolResult<out SwiftMemberSymbol>,
                                          private val place: SwiftPlace,
                                          private val useQualifiedName: Boolean,
                                          private val isCall: Boolean,
                                          private val prefix: String?) : SwiftBaseReferenceLookupElement<SwiftMemberSymbol>(symbolResult) {
  override fun getPlace(): SwiftPlace = place

  override fun isCall(): Boolean = isCall

  override fun getReference(): SwiftReferenceElement<*>? = null

  /**
   * Initialised after the constructor properties it reads, so prefix and useQualifiedName are
   * already set when it runs.
   */
  private val lookup: String = constructLookupString()

  override fun getLookup(): String = lookup

  override fun getIcon(): Icon = CidrLangIcons.CodeAssistantEnumConst

  override fun getInsertHandler(): SwiftCallableInsertHandler? = if (isCall) SwiftCallableInsertHandler.FOR_CALL else null

  override fun renderName(): String = getLookup()

  /**
   * Example: prefix "case", qualified, member red in type Color gives "case Color.red".
   * Unqualified with no prefix gives ".red". Qualified but with no containing type also gives
   * ".red", because the missing name becomes an empty string.
   */
  private fun constructLookupString(): String {
    return buildString {
      if (prefix != null) {
        append("$prefix ")
      }
      if (useQualifiedName) {
        append(symbol.containingTypeSymbol?.name ?: "")
      }
      append(".")
      append(symbol.name)
    }
  }

}
