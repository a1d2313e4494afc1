/*
 * Wraps a keyword string as a completion item. The string is both the item's object and its lookup
 * string. Rendering shows the keyword with optional grayed tail text, filled once into the cached
 * presentation. Insertion goes to the insert handler given at construction, if there is one. The
 * IElementType constructor uses the token type's toString() as the keyword text.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.tree.IElementType

class SwiftKeywordLookupElement(@NlsSafe keyword: String,
                                private val tailText: String?,
                                private val insertHandler: InsertHandler<in SwiftLookupElement<in String>>?)
  : SwiftLookupElement<String>(keyword) {

  constructor(@NlsSafe keyword: String, insertHandler: InsertHandler<in SwiftLookupElement<in String>>?) : this(keyword, null, insertHandler)

  /**
   * Keywords passed as token types have no tail text, and their insert handler defaults to null.
   */
  constructor(@NlsSafe keyword: IElementType, insertHandler: InsertHandler<in SwiftLookupElement<in String>>? = null) : this(keyword.toString(), null, insertHandler)

  override fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in String>>? = insertHandler

  override fun getLookupString(): String = `object`

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
    // The true argument makes the tail text gray; a null tailText leaves no tail.
    presentation.setTailText(tailText, true)
  }
}
