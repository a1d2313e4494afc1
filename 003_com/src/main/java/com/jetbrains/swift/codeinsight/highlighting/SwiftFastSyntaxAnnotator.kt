/*
 * Runs the syntax, error-handling and return-fix highlighting visitors, in that order, over each
 * element, all reporting into the same holder.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.psi.PsiElement
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.isSwiftCodeAnalysisAllowed

class SwiftFastSyntaxAnnotator : Annotator {
    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        // Elements in other languages, and files where Swift code analysis isn't allowed, get no
        // annotations.
        if (element.language != SwiftLanguage) return
        val file = element.containingFile
        if (!file.isSwiftCodeAnalysisAllowed()) return
        element.accept(SwiftSyntaxHighlightingVisitor(holder))
        element.accept(SwiftErrorHandlingHighlightingVisitor(holder))
        element.accept(SwiftFixReturnHighlightingVisitor(holder))
    }
}
