/*
 * Offers a bare attribute name as a completion item, with the attribute string itself as the
 * wrapped object and lookup string. The requiresArguments flag picks between two insert handlers
 * and also adds a "()" tail to the rendered item. When a type symbol is supplied, the item reports
 * its own features for ML ranking.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.util.PlatformIcons
import com.jetbrains.swift.completion.inserthandlers.SwiftOptionalSpaceInsertHandler
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftAttributeLookupElement(
  attribute: String,
  private val symbol: SwiftTypeSymbol?,
  private val requiresArguments: Boolean
) : SwiftLookupElement<String>(attribute) {

  override fun getLookupString(): String {
    return `object`
  }

  override fun getInsertHandler(): InsertHandler<LookupElement> {
    return if (requiresArguments) SwiftParenthesesAndOptionalSpaceInsertHandler else SwiftOptionalSpaceInsertHandler
  }

  /**
   * The item text stays the bare attribute. The tail only hints that arguments follow and is not
   * part of the lookup string.
   */
  override fun renderElementForCache(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
    presentation.icon = PlatformIcons.ANNOTATION_TYPE_ICON

    if (requiresArguments) presentation.setTailText("()")
  }

  /**
   * Without a symbol, the base class features are used. With one, the item is marked as neither
   * call nor callable, and "member" is true only when the symbol has a containing type.
   */
  override fun getCompletionFeatures(): Map<String, MLFeatureValue> =
    symbol?.let {
      mapOf("lookup_element" to MLFeatureValue.className(this::class.java),
            "call" to MLFeatureValue.binary(false),
            "callable" to MLFeatureValue.binary(false),
            "declaration_kind" to MLFeatureValue.categorical(symbol.declarationKind),
            "member" to MLFeatureValue.binary(symbol.containingTypeSymbol != null))
    } ?: super.getCompletionFeatures()
}
