/*
 * Editor helpers for Swift. Two checks report whether an offset sits just before an opening string
 * quote or just after a closing one, using both the document text and the editor highlighter's
 * tokens. The remaining helpers list the editors currently on screen and map an editor to its PSI
 * file.
 */
@file:JvmName("SwiftEditorUtil")

package com.jetbrains.swift.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes

/**
 * These are the opening and closing tokens of ordinary and multiline interpolated strings, which
 * the quote checks compare against the highlighter's tokens.
 */
private val BEGIN_TOKENS = TokenSet.create(SwiftParserTypes.ISTRING_BEGIN, SwiftParserTypes.IMULTILINE_STRING_BEGIN)
private val END_TOKENS = TokenSet.create(SwiftParserTypes.ISTRING_END, SwiftParserTypes.IMULTILINE_STRING_END)

fun Editor.isAtStringStart(offset: Int): Boolean {
    // check if we're right before a string's opening quote
    val document = document
    // At offset 0 there is no earlier token to compare with, so a quote as the very first
    // character is accepted as a string start without asking the highlighter.
    if (offset == 0 && document.textLength > 0 && document.charsSequence[0] == '"') {
        return true
    }
    else if (offset in 1..(document.textLength - 1) && document.charsSequence[offset] == '"') {
        val highlighter = highlighter
        val iterator = highlighter.createIterator(offset)
        val type = iterator.tokenType
        val prevIterator = highlighter.createIterator(offset - 1)
        val iteratorEnd = iterator.end
        // The quote must start a begin token. If the token at offset-1 ends at the same place, one
        // begin token covers both offsets, so the quote is not its first character and the check
        // fails.
        return type in BEGIN_TOKENS && (prevIterator.atEnd() || iteratorEnd != prevIterator.end)
    }
    else {
        return false
    }
}

fun Editor.isAtStringEnd(offset: Int): Boolean {
    // check if we're right after a string's closing quote
    val document = document
    // At the document end there is no following token, so a trailing quote is accepted directly.
    if (offset == document.textLength && document.textLength > 0 && document.charsSequence[offset - 1] == '"') {
        return true
    }
    else if (offset in 1..document.textLength && document.charsSequence[offset - 1] == '"') {
        val highlighter = highlighter
        val iterator = highlighter.createIterator(offset - 1)
        val type = iterator.tokenType
        val nextIterator = highlighter.createIterator(offset)
        val iteratorStart = iterator.start
        // This mirrors isAtStringStart. The token holding the quote must be an end token, and it
        // must not also cover offset, which is checked by comparing start offsets.
        return type in END_TOKENS && (nextIterator.atEnd() || iteratorStart != nextIterator.start)
    }
    else {
        return false
    }
}

/**
 * The sequence is lazy, so isShowing is evaluated only when the result is iterated.
 */
fun visibleEditors() = EditorFactory.getInstance().getAllEditors().asSequence().filter { it.getComponent().isShowing() }

fun Editor.findFile(): PsiFile? {
    val project = getProject()
    if (project == null) return null

    val document = getDocument()
    val file = FileDocumentManager.getInstance().getFile(document)
    if (file == null) return null

    return PsiManager.getInstance(project).findFile(file)
}
