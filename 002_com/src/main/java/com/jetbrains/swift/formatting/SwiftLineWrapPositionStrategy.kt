/*
 * Line wrap strategy that refuses to break inside Swift string interpolation.
 * `calculateWrapPosition` stores the document's PSI file in a field only for the duration of the
 * superclass call. During that call the superclass calls `canUseOffset`, which reads the field to
 * reject offsets inside an interpolation.
 */
package com.jetbrains.swift.formatting

import com.intellij.openapi.editor.DefaultLineWrapPositionStrategy
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftStringInterpolation

class SwiftLineWrapPositionStrategy : DefaultLineWrapPositionStrategy() {
    /**
     * Non-null only while `calculateWrapPosition` is running.
     */
    private var file: PsiFile? = null

    override fun calculateWrapPosition(document: Document,
                                       project: Project?,
                                       startOffset: Int,
                                       endOffset: Int,
                                       maxPreferredOffset: Int,
                                       allowToBeyondMaxPreferredOffset: Boolean,
                                       virtual: Boolean): Int {
        // A null project leaves the field null, so `canUseOffset` falls back to the default check.
        file = project?.let { PsiDocumentManager.getInstance(it).getPsiFile(document) }
        try {
            return super.calculateWrapPosition(document, project, startOffset, endOffset,
                                               maxPreferredOffset,
                                               allowToBeyondMaxPreferredOffset,
                                               virtual)
        } finally {
            // Cleared even if the superclass throws, so later `canUseOffset` calls outside a wrap
            // computation use only the default rule.
            file = null
        }
    }

    override fun canUseOffset(document: Document, offset: Int, virtual: Boolean): Boolean {
        val file = file ?: return super.canUseOffset(document, offset, virtual)
        // Non-strict lookup, so an offset at the start of an interpolation element is also
        // rejected.
        return PsiTreeUtil.findElementOfClassAtOffset(file, offset, SwiftStringInterpolation::class.java, false) == null &&
               super.canUseOffset(document, offset, virtual)
    }
}
