/*
 * Walks the file's PSI tree with a recursive Swift visitor. For each multiline string, it marks
 * the text range of each ISTRING_CONTENT child as disabled, so the platform's stripping leaves
 * those ranges alone.
 */
package com.jetbrains.swift.formatting

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftString

/**
 *  This filter prevents trailing spaces in multiline strings from being stripped.
 *
 *  @see com.intellij.openapi.editor.impl.PsiBasedStripTrailingSpacesFilter
 */
class SwiftStripTrailingSpacesFilter(document: Document) : PsiBasedStripTrailingSpacesFilter(document) {

    override fun process(psiFile: PsiFile) {
        psiFile.accept(object : SwiftRecursiveVisitor() {
            override fun visitString(string: SwiftString) {
                // Calling super first keeps the recursive walk going below this string.
                super.visitString(string)

                // Single-line strings keep normal stripping.
                if (!string.isMultiline) {
                    return
                }

                // Only direct children are scanned, linked through treeNext.
                var child = string.node.firstChildNode
                while (child != null) {
                    if (child.elementType == SwiftParserTypes.ISTRING_CONTENT) {
                        disableRange(child.textRange, true)
                    }
                    child = child.treeNext
                }
            }
        })
    }
}
