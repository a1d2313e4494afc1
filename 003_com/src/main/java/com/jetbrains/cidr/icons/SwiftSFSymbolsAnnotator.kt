/*
 * Reports Swift string literals that name an SF Symbol unavailable in the context inferred for
 * that literal. Each Swift string in a file where analysis is allowed is looked up in SFSymbols by
 * its content. If an entry exists, the string sits where the completion provider accepts symbol
 * names, and the inferred availability fails, an error is drawn like deprecated code.
 */
package com.jetbrains.cidr.icons

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.CocoaBundle
import com.jetbrains.cidr.lang.completion.SFSymbols
import com.jetbrains.cidr.lang.completion.SwiftSFSymbolsCompletionProvider
import com.jetbrains.swift.codeinsight.availability.SwiftAvailability
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed
import com.jetbrains.swift.formatting.nextNonWhitespaceSibling
import com.jetbrains.swift.psi.SwiftString

/**
 * Checks availability of [SFSymbols]:
 * if symbol has availability defined, check current target against this restrictions
 */
class SwiftSFSymbolsAnnotator : Annotator {
    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        if (element is SwiftString && element.containingFile.isSwiftCodeAnalysisAllowed()) {
            val availability = SFSymbols.get(element.content)
            // Strings with no SFSymbols entry are never checked further.
            if (availability != null && SwiftSFSymbolsCompletionProvider.place.accepts(element)
                && !availability.isAvailable(SwiftAvailability.infer(element))) {
                // The range is the first non-whitespace sibling after the opening quote, so the
                // quotes stay unmarked; the !! requires that sibling to exist.
                holder.newAnnotation(HighlightSeverity.ERROR, CocoaBundle.message("sf.symbols.unavailable"))
                    .highlightType(ProblemHighlightType.LIKE_DEPRECATED)
                    .range(element.beginQuote.nextNonWhitespaceSibling!!)
                    .create()
            }
        }
    }
}
