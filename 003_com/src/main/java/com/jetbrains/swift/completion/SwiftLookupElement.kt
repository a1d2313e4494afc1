/*
 * Base class for all Swift completion items. It wraps an object used for identity and builds the
 * item's presentation once, lazily, through a subclass hook, copying it into every render request.
 * Insertion is handed to a subclass-supplied handler. Two items are equal only if they are of the
 * same concrete class and wrap equal objects. It also exposes machine-learning ranking features,
 * tagged by the item's concrete class.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font

abstract class SwiftLookupElement<T : Any>(`object`: T) : LookupElement() {

  /**
   * PUBLICATION mode lets several threads run renderElementForCache concurrently but keeps only
   * one result, so that hook must not depend on side effects or on being called only once.
   */
  protected val cachedPresentation by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
    val presentation = LookupElementPresentation()
    renderElementForCache(presentation)
    presentation
  }

  /**
   * Returning null makes handleInsert do nothing, leaving only the platform's default insertion of
   * the lookup string.
   */
  protected abstract fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in T>>?

  protected abstract fun renderElementForCache(presentation: LookupElementPresentation)

  private val `object`: T = `object`

  final override fun getObject(): T = `object`

  final override fun renderElement(presentation: LookupElementPresentation) {
    presentation.copyFrom(cachedPresentation)
  }

  final override fun handleInsert(context: InsertionContext) {
    getInsertHandler()?.handleInsert(context, this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Exact class comparison: two different subclasses wrapping the same object are not equal,
    // which keeps, say, a keyword item and another item with the same string distinct.
    if (this::class.java != other?.javaClass) return false

    return `object` == (other as SwiftLookupElement<*>).`object`
  }

  /**
   * Consistent with equals, since equal items wrap equal objects; items that differ only in class
   * may share a hash.
   */
  override fun hashCode(): Int {
    return `object`.hashCode()
  }

  /**
   * Only ever turns flags on: bold and italic come from the fontType bit mask, any underline style
   * sets underlined, strikeout sets strikeout, and box or search effects, or no effect, add
   * nothing.
   */
  private fun applyTo(textAttributes: TextAttributes, presentation: LookupElementPresentation) {
    presentation.setItemTextForeground(textAttributes.foregroundColor)
    if (textAttributes.fontType and Font.BOLD != 0) {
      presentation.isItemTextBold = true
    }
    if (textAttributes.fontType and Font.ITALIC != 0) {
      presentation.isItemTextItalic = true
    }
    when (textAttributes.effectType) {
      EffectType.LINE_UNDERSCORE, EffectType.WAVE_UNDERSCORE -> {
        presentation.isItemTextUnderlined = true
      }
      EffectType.STRIKEOUT -> {
        presentation.isStrikeout = true
      }
      EffectType.BOLD_LINE_UNDERSCORE, EffectType.BOLD_DOTTED_LINE -> {
        presentation.isItemTextUnderlined = true
      }
      EffectType.BOXED, EffectType.SEARCH_MATCH, EffectType.ROUNDED_BOX, EffectType.SLIGHTLY_WIDER_BOX, null -> {
      }
    }
  }

  open fun getCompletionFeatures(): Map<String, MLFeatureValue> {
    // The feature value is the runtime subclass, so ranking can tell item kinds apart.
    return mapOf("lookup_element" to MLFeatureValue.className(this::class.java))
  }
}
