/*
 * A lookup item for one doc tag. The tag string is both the stored object and the lookup string.
 * It is inserted through the shared doc-tag insert handler.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.swift.completion.inserthandlers.SwiftDocTagCompletionInsertHandler

class SwiftDocLookupElement(tag: String) : SwiftLookupElement<String>(tag) {
  override fun getLookupString(): String {
    return `object`
  }

  override fun getInsertHandler() : InsertHandler<LookupElement> {
    return SwiftDocTagCompletionInsertHandler
  }

  override fun renderElementForCache(presentation: LookupElementPresentation) {
    // The ": " is added only to the shown text; matching still uses the bare tag.
    presentation.itemText = lookupString + ": "
  }

  override fun getCompletionFeatures(): Map<String, MLFeatureValue> {
    return super.getCompletionFeatures()
  }
}
