/*
 * Quick fix that rewrites the access modifiers on the declaration of a referenced symbol. The
 * caret is mapped to an identifier token and then to the enclosing reference element. Separately,
 * the symbol's definition is located and its specifier set is copied. In that copy every access
 * modifier is stripped and the requested ones are added, and replaceSpecifiers writes the result
 * through the document of the definition's file. That file is reported as an additional file to
 * modify, since the definition can live in a different file from the reference.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlUtils
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

/**
 * Quick fix for access modifiers that changes specifiers to the provided ones.
 */
class SwiftAccessModifierQuickFix(val symbol: SwiftSymbol, val accessModifiers: EnumSet<SwiftDeclarationSpecifiers>) :
    SwiftIntentionAction<SwiftReferenceElement<*>>(
        "intention.access.control.fix", symbol.presentableName, accessModifiers.presentation(),
        SwiftAccessControlUtils.describeAccessModifierScope(symbol, accessModifiers)) {

    /**
     * Walks up from the symbol's definition, counting the element itself (strict is false), to the
     * nearest attributes holder; null when the definition cannot be located or has no such
     * ancestor.
     */
    private fun getSymbolDefinition(): SwiftAttributesHolder? {
        return PsiTreeUtil.getParentOfType(symbol.locateDefinition(), SwiftAttributesHolder::class.java, false)
    }

    override fun findElementAtCaret(file: PsiFile, editor: Editor): PsiElement? {
        return findIdentifierAtCaret(editor, file)
    }

    private fun findIdentifierAtCaret(editor: Editor, file: PsiFile): PsiElement? {
        val offset = editor.caretModel.offset
        val element = file.findElementAt(offset)
        // When the caret sits just after a name, the leaf at the offset is whatever follows it, so
        // neither it nor its parent is an identifier and the lookup retries one character back; at
        // offset 0 there is nothing to the left.
        if (element?.node?.elementType !in SwiftTokenTypes.IDENTIFIERS
            && element?.node?.treeParent?.elementType !in SwiftTokenTypes.IDENTIFIERS
            && offset > 0) {
            return file.findElementAt(offset - 1)
        }
        return element
    }

    override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftReferenceElement<*>? {
        return PsiTreeUtil.getParentOfType(element, SwiftReferenceElement::class.java)
    }

    override fun getAdditionalFileToModify(target: SwiftReferenceElement<*>): PsiFile? {
        val symbolDefinition = getSymbolDefinition()
        return symbolDefinition?.containingFile
    }

    override fun invoke(project: Project, editor: Editor, target: SwiftReferenceElement<*>) {
        // Without a definition holder, or without a document for its file, the fix does nothing.
        val symbolDefinition = getSymbolDefinition() ?: return
        val documentManager = PsiDocumentManager.getInstance(project)
        val document = documentManager.getDocument(symbolDefinition.containingFile ?: return) ?: return
        // Cloning leaves the holder's own specifier set untouched; specifiers other than access
        // modifiers are kept.
        val declarationSpecifiers =  (symbolDefinition.attributes.declarationSpecifiers.clone() .apply {
            removeAll(SwiftDeclarationSpecifiers.accessModifiers)
            addAll(accessModifiers)
        })
        symbolDefinition.replaceSpecifiers(document, declarationSpecifiers)
        // Commits so the PSI reflects the text edit made directly on the document.
        documentManager.commitDocument(document)
    }
}
