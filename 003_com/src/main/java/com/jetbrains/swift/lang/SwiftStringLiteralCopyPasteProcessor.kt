/*
 * Converts text between its escaped source form and its plain form when it is copied from or
 * pasted into Swift string literals. On copy, each selected range is cut from the file text, and
 * any range that starts inside a literal is unescaped at that literal's escape level. On paste,
 * the document is committed first, and if the selection starts inside a literal the incoming text
 * is escaped for that literal. Raw clipboard text is used when present; otherwise escapeText is
 * told whether the selection touches the opening or closing delimiter. isInsideStringLiteral
 * classifies offsets for both directions.
 */
package com.jetbrains.swift.lang

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor
import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RawText
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftStringEscapeUtils

class SwiftStringLiteralCopyPasteProcessor : CopyPastePreProcessor {
  @NlsSafe
  override fun preprocessOnCopy(file: PsiFile, startOffsets: IntArray, endOffsets: IntArray, @NlsSafe text: String): String? {
    if (file !is SwiftFile) {
      return null
    }
    val fileText = file.getText()
    val result = StringBuilder()
    var needsEscaping = false
    for ((startOffset, endOffset) in startOffsets.zip(endOffsets)) {
      // Ranges are joined with newlines, but only once some text has been collected, so a leading
      // empty range adds no separator.
      if (result.isNotEmpty()) {
        result.append('\n')
      }
      val selectionText = fileText.substring(startOffset, endOffset)
      // Only the start offset of a range is classified; where the range ends does not matter.
      if (isInsideStringLiteral(file, startOffset)) {
        // The non-null assertion relies on the start offset having just been classified as inside
        // a literal, whose escape level then drives unescaping.
        val string = PsiTreeUtil.findElementOfClassAtOffset(file, startOffset, SwiftString::class.java, false)!!
        needsEscaping = true
        result.append(SwiftStringEscapeUtils.unescapeSwiftString(selectionText, string.escapeLevel))
      } else {
        result.append(selectionText)
      }
    }
    // Returning null when no range was unescaped leaves the copied text to the platform untouched.
    return if (needsEscaping) result.toString() else null
  }

  @NlsSafe
  override fun preprocessOnPaste(project: Project, file: PsiFile, editor: Editor, @NlsSafe text: String, rawText: RawText?): String {
    if (file !is SwiftFile) {
      return text
    }
    // The PSI must match the current document before offsets are mapped to elements below.
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument())
    val selectionStart = editor.getSelectionModel().selectionStart
    val selectionEnd = editor.getSelectionModel().selectionEnd
    if (!isInsideStringLiteral(file, selectionStart)) {
      return text
    }
    val element = file.findElementAt(selectionStart) ?: return text
    // The upward search stops at an argument list, so a caret on an interpolation's argument list
    // returns the text unchanged.
    val string = PsiTreeUtil.getParentOfType(element, SwiftString::class.java, false, SwiftArgumentList::class.java) ?: return text
    val contentStart = string.getBeginQuote().textRange.endOffset
    // An unterminated literal has no end quote, so the selection can never count as touching the
    // content end.
    val contentEnd = string.getEndQuote()?.textRange?.startOffset
    val escapeLevel = string.escapeLevel
    val isMultiline = string.isMultiline
    // Raw clipboard text takes precedence; escapeText runs only when no raw text came with the
    // paste.
    val s = escapeRawText(rawText?.rawText, escapeLevel, isMultiline)
            ?: escapeText(text, escapeLevel, isMultiline,
                          selectionStart == contentStart,
                          contentEnd != null && selectionEnd == contentEnd
            )
    return s
  }

  /**
   * Multiline literals take raw text as is; single-line ones turn each newline into the level's
   * escape prefix followed by n, so a pasted line break stays inside one line.
   */
  @NlsSafe
  private fun escapeRawText(rawText: String?, escapeLevel: Int, isMultiline: Boolean): String? {
    return if (isMultiline) {
      rawText
    } else {
      rawText?.replace("\n", SwiftStringEscapeUtils.swiftEscapeString(escapeLevel) + "n")
    }
  }

  // Quotes next to the literal's delimiters get an extra escape so they don't merge with them
  @NlsSafe
  private fun escapeText(
    text: String,
    escapeLevel: Int,
    isMultiline: Boolean,
    isAtContentStart: Boolean,
    isAtContentEnd: Boolean
  ): String {
    val escapedText = SwiftStringEscapeUtils.escapeSwiftString(text, escapeLevel, isMultiline)
    if (isMultiline) {
      return escapedText
    } else if (isAtContentStart && isAtContentEnd && escapedText == "\"") {
      return SwiftStringEscapeUtils.swiftEscapeString(escapeLevel) + escapedText
    } else if (isAtContentStart && escapedText.startsWith("\"\"")) {
      return SwiftStringEscapeUtils.swiftEscapeString(escapeLevel) + escapedText
    } else if (isAtContentEnd && escapedText.endsWith("\"\"")) {
      // For text like ab"" at content end, the two quotes are removed and re-added behind the
      // prefix, giving ab, prefix, "".
      return escapedText.dropLast(2) + (SwiftStringEscapeUtils.swiftEscapeString(escapeLevel) + "\"\"")
    }
    return escapedText
  }

  companion object {
    @JvmStatic
    fun isInsideStringLiteral(file: PsiFile, startOffset: Int): Boolean {
      val element = file.findElementAt(startOffset) ?: return false
      val node = element.node ?: return false
      val elementType = node.elementType
      if (SwiftTokenTypes.ISTRING_BEGIN_TOKENS.contains(elementType)) {
        return false
      }
      if (SwiftTokenTypes.ISTRING_END_TOKENS.contains(elementType)) {
        return startsAt(node, startOffset)
      }
      val parent = node.treeParent
      val type = parent?.elementType
      if (type == SwiftParserTypes.PARENTHESIZED_ARGUMENT_LIST) {
        return startsAt(parent, startOffset) &&
          parent.treeParent.elementType == SwiftParserTypes.INTERPOLATION_EXPRESSION
      }
      if (type == SwiftParserTypes.STRING) {
        return true
      }
      return false
    }

    private fun startsAt(node: ASTNode, offset: Int): Boolean {
      // A missing range compares unequal and gives false.
      return node.textRange?.startOffset == offset
    }
  }
}
