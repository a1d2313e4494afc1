/*
 * Places the caret after a member declaration is generated, and orders Swift declaration
 * specifiers by a fixed rank. The caret step first tries to select the first statement inside the
 * declaration. Failing that, it moves to just after the body's opening brace, adding an indented
 * empty line when a newline follows the brace, or else to the declaration's end. Specifier text is
 * built by sorting on the rank and joining with spaces; canonicalText first drops the specifiers
 * that are defaults.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.TextRange
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.codeStyle.lineIndent.FormatterBasedIndentAdjuster
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.*
import java.util.EnumSet

fun moveCaretToGeneratedDeclaration(editor: Editor, declaration: SwiftMemberDeclaration) {
    // findChildOfType returns the first matching descendant, so it is the first statement in the
    // declaration that gets selected.
    val statement = PsiTreeUtil.findChildOfType(declaration, SwiftStatement::class.java)
    if (statement != null) {
        select(editor, statement.textRange)
    } else {
        val block = PsiTreeUtil.findChildOfType(declaration, SwiftCodeBlock::class.java)?.node
        val lcurly = block?.findChildByType(SwiftParserTypes.L_CURLY)
        if (lcurly != null) {
            moveCaret(editor, lcurly.textRange.endOffset)
            val next = lcurly.treeNext
            // Only a whitespace token starting with a newline triggers the extra line. For
            // example, "{\n}" gets an indented empty line, while "{ }" leaves the caret right
            // after the brace.
            if (next != null && next.elementType == TokenType.WHITE_SPACE && next.chars[0] == '\n') {
                wrapAndIndent(editor)
            }
        } else {
            moveCaret(editor, declaration.textRange.endOffset)
        }
    }

}

private fun select(editor: Editor, textRange: TextRange) {
    moveCaret(editor, textRange.startOffset)
    editor.selectionModel.setSelection(textRange.startOffset, textRange.endOffset)
}

private fun moveCaret(editor: Editor, offset: Int) {
    editor.caretModel.moveToOffset(offset)
    editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
}

private fun wrapAndIndent(editor: Editor) {
    // Without a project the editor is left unchanged.
    editor.project?.let  { project ->
        editor.document.insertString(editor.caretModel.offset, "\n")
        // This puts the caret at the start of the new line, which is the offset where the
        // indentation adjustment is scheduled.
        moveCaret(editor, editor.caretModel.offset + 1)
        FormatterBasedIndentAdjuster.scheduleIndentAdjustment(project, editor.document, editor.caretModel.offset)
    }
}

/**
 * Sorts by the rank below; for example, {STATIC, PRIVATE} yields PRIVATE (100) before STATIC
 * (800).
 */
fun Collection<SwiftDeclarationSpecifiers>.sorted(): Collection<SwiftDeclarationSpecifiers> {
    return sortedBy { it.position }
}

// Position for presentation and canonical form

private val SwiftDeclarationSpecifiers.position: Int
    get() =
        when (this) {
            // Ranks are grouped by category in steps of hundreds, with each group using offsets 0
            // to 4, so groups never interleave.
            INDIRECT -> 0
            PRIVATE -> 100
            FILEPRIVATE -> 101
            INTERNAL -> 102
            PUBLIC -> 103
            OPEN -> 104
            PRIVATE_SET -> 200
            FILEPRIVATE_SET -> 201
            INTERNAL_SET -> 202
            PUBLIC_SET -> 203
            FINAL -> 300
            OPTIONAL -> 400
            OVERRIDE -> 401
            CONVENIENCE -> 500
            REQUIRED -> 501
            DYNAMIC -> 600
            MUTATING -> 700
            NONMUTATING -> 701
            STATIC -> 800
            CLASS -> 801
            POSTFIX -> 900
            PREFIX -> 901
            LAZY -> 1000
            UNOWNED_SAFE -> 1100
            UNOWNED_UNSAFE -> 1101
            UNOWNED -> 1102
            WEAK -> 1103
        }

@JvmOverloads
fun EnumSet<SwiftDeclarationSpecifiers>.presentation(appendSpace: Boolean = false): String {
    // An empty set yields an empty string even when appendSpace is true, so no stray space is
    // produced.
    return if (isEmpty()) {
        ""
    } else {
        return sorted().joinToString(separator = " ", postfix = if (appendSpace) " " else "") { it.text }
    }
}

@JvmOverloads
fun EnumSet<SwiftDeclarationSpecifiers>.canonicalText(appendSpace: Boolean = false): String {
    // The clone leaves the caller's set untouched. For example, {INTERNAL, STATIC} renders only
    // STATIC's text, and {INTERNAL} alone renders as an empty string.
    val copy = clone()
    // Omit specifiers that are implied by default
    copy.remove(INTERNAL)
    copy.remove(NONMUTATING)
    return copy.presentation(appendSpace)
}
