/*
 * Narrows the parent intention so that it targets a clause only when the clause owner found from
 * the caret element has a rethrows clause.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.symbols.SwiftThrowKind

class SwiftReplaceRethrowsWithThrowsFix  : SwiftChangeAsyncThrowsIntention("intention.replace.rethrows.with.throws", null, SwiftThrowKind.THROWS, false) {

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): PsiElement? {
        val asyncThrowsClause = super.findTargetElement(file, editor, element) ?: return null
        val asyncThrowsClauseOwner = element.findClauseOwner()
        val targetClause = asyncThrowsClauseOwner?.asyncThrowsClause
        // A missing owner, a missing clause, or a clause that is not rethrows all make the fix
        // unavailable.
        if (targetClause == null || !targetClause.isRethrows) {
            return null
        }
        return asyncThrowsClause
    }
}
