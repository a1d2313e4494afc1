/*
 * Plugs the Swift filter into the platform's PSI-based trailing-space stripping, building a new
 * filter for each document.
 */
package com.jetbrains.swift.formatting

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter
import com.jetbrains.swift.SwiftLanguage

/**
 *  @see com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter
 */
class SwiftStripTrailingSpacesFilterFactory : PsiBasedStripTrailingSpacesFilter.Factory() {

    override fun createFilter(document: Document): PsiBasedStripTrailingSpacesFilter =
            SwiftStripTrailingSpacesFilter(document)

    /**
     * isKindOf also accepts languages derived from SwiftLanguage, not only Swift itself.
     */
    override fun isApplicableTo(language: Language): Boolean = language.isKindOf(SwiftLanguage)
}
