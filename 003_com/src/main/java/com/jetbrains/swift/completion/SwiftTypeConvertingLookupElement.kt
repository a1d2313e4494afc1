/*
 * Completion lookup element for a symbol that is offered converted to another type. It shows " as
 * <type>" after the name. On insertion it wraps the inserted name in a conversion call such as
 * `Type(name)`. Call completion runs first when the symbol's declared type is a function.
 */
package com.jetbrains.swift.completion

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.completion.inserthandlers.SwiftCallableInsertHandler
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import javax.swing.Icon

class SwiftTypeConvertingLookupElement(
    symbolResult: SwiftSymbolResult<out SwiftSymbol>,
    private val reference: SwiftReferenceElement<*>,
    private val typeToConvertTo: SwiftType
) : SwiftBaseReferenceLookupElement<SwiftSymbol>(symbolResult) {

    private val tailText = " as ${typeToConvertTo.presentableText}"

    private object TypeConvertingInsertHandler : InsertHandler<LookupElement> {
        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            // The handler is only returned from this class's getInsertHandler, so the item is
            // always this element type.
            item as SwiftTypeConvertingLookupElement
            // The start and tail offsets below are read after this call has run.
            if (item.isCall()) SwiftCallableInsertHandler.FOR_CALL.handleInsert(context, item)

            val document = context.document
            val start = context.startOffset
            val tail = context.tailOffset

            val type = item.typeToConvertTo
            // Type text is adjusted to the element at the insertion start; the canonical text is
            // the fallback when no element is found there.
            val referenceAdjustedText: String = context
                    .file
                    .findElementAt(start)
                    ?.let { element -> type.getReferenceAdjustedText(element) }
                    ?: type.getCanonicalText(context.project)

            val isSingleSpaceEnabled = CodeStyle.getLanguageSettings(context.file).SPACE_WITHIN_METHOD_CALL_PARENTHESES
            val spaceSize = if (isSingleSpaceEnabled) 1 else 0

            // The closing parenthesis goes in first, at the tail. The opening parts then go in at
            // the start and do not shift the tail text already placed.
            document.insertString(tail, if (isSingleSpaceEnabled) " )" else ")")
            // Advances the caret by the length of the closing text: 1 for ")" and 2 for " )".
            context.editor.caretModel.moveToOffset(context.editor.caretModel.offset + 1 + spaceSize)

            // The type is inserted at the same offset after the parenthesis, so it ends up in front of it
            document.insertString(start, if (isSingleSpaceEnabled) "( " else "(");
            // Inserting at the same start offset again puts the type in front of "(". For example,
            // `foo` becomes `Int(foo)`, or `Int( foo )` with spaces within call parentheses.
            document.insertString(start, referenceAdjustedText)
        }
    }

    override fun getReference(): SwiftReferenceElement<*> = reference

    override fun getPlace(): SwiftPlace = SwiftPlace.of(reference)

    override fun getIcon(): Icon? = symbol.getIcon(reference.project)

    override fun getInsertHandler(): InsertHandler<in SwiftLookupElement<in SwiftSymbolResult<out SwiftSymbol>>> = TypeConvertingInsertHandler
    public override fun isCall(): Boolean = symbol.swiftDeclaredType is SwiftFunctionType
    private val lookup: String = symbol.name

    override fun getLookup(): String = lookup


    override fun renderName(): String = lookup

    override fun renderElementForCache(presentation: LookupElementPresentation) {
        super.renderElementForCache(presentation)
        presentation.tailText = tailText
    }
}
