/*
 * Splits rendering into a cheap part and an expensive part. The cheap part is the cached
 * presentation from the base class. The expensive renderer first copies that cached state and then
 * lets the subclass add costly details on top. A single shared renderer object serves every
 * subclass, and getExpensiveRenderer is final, so subclasses can only supply
 * updateExpensivePresentation.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer

abstract class SwiftLazyLookupElement<T : Any>(`object`: T) : SwiftLookupElement<T>(`object`) {

    object SwiftLazyLookupElementRenderer : LookupElementRenderer<SwiftLazyLookupElement<*>>() {
        override fun renderElement(element: SwiftLazyLookupElement<*>, presentation: LookupElementPresentation) {
            presentation.copyFrom(element.cachedPresentation)
            // Copying first means the subclass only adds to or changes the cheap presentation; it
            // never has to rebuild it.
            element.updateExpensivePresentation(presentation)
        }
    }

    final override fun getExpensiveRenderer(): LookupElementRenderer<out LookupElement> = SwiftLazyLookupElementRenderer

    protected abstract fun updateExpensivePresentation(presentation: LookupElementPresentation)
}
