/*
 * A lookup item whose text is the prefix followed by the name, e.g. "if let frame", shown with the
 * given icon and a grayed tail previewing the braces. On selection it hands insertion to the
 * optional-binding insert handler, passing along whether an else clause is needed.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.swift.completion.inserthandlers.SwiftWithBracesInsertHandler

import javax.swing.Icon

class SwiftOptionalBindingShorthandLookupElement(name: String, prefix: String, private val icon: Icon?, private val inGuard: Boolean) : SwiftLookupElement<String>(prefix + name) {

  @NlsSafe
  private val lookupString = prefix + name
  private val tailText = if (inGuard) " else {…}" else " {…}"

  override fun getLookupString(): String {
    return lookupString
  }

  /**
   * Each call creates a new handler carrying this item's guard flag.
   */
  override fun getInsertHandler(): SwiftWithBracesInsertHandler {
    return SwiftOptionalBindingVariableInsertHandler(inGuard)
  }

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
    presentation.setTailText(tailText, true)
    presentation.icon = icon
  }
}
