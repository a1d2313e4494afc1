/*
 * Completes an associated type as a type alias by appending " = " and a right side, then selects
 * that right side. The right side is the surrounding type's substitution for the associated type,
 * built relative to the element at the tail offset. If no substitution exists, a placeholder is
 * used instead.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

class SwiftTypeAliasInsertHandler(
    private val associatedType: SwiftAssociatedTypeSymbol,
    private val surroundingType: SwiftTypeSymbol
) : InsertHandler<LookupElement> {
    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // With no PSI element at the tail offset, nothing is inserted.
        val element = context.file.findElementAt(context.tailOffset) ?: return
        val substitutor = SwiftSubstitutionCache.getInstance(context.project).get(surroundingType)
        val presentationBuilder = SwiftGenerateTypePresentationBuilder(element)
        val rightSide = substitutor.getSubstitution(associatedType)?.let {
            presentationBuilder.build(it)
        } ?: "<#type expression#>"
        context.document.insertString(context.tailOffset, " = $rightSide")
        // For a right side "Int", the caret and selection cover the three characters before the
        // tail offset.
        context.editor.caretModel.moveToOffset(context.tailOffset - rightSide.length)
        context.editor.selectionModel.setSelection(context.tailOffset - rightSide.length, context.tailOffset)
    }
}
