/*
 * Adds a space after the inserted item, then passes a space to the Swift typed handler so that its
 * formatting runs.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.formatting.SwiftFormatTypedHandler

object SwiftAddSpaceAndIndentInsertHandler : AddSpaceInsertHandler(false) {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        super.handleInsert(context, item)

        // This runs after super, so the typed handler sees the space already in the document.
        typedHandler.charTyped(' ', context.project, context.editor, context.file)
    }

    private val typedHandler = SwiftFormatTypedHandler()
}
