/*
 * Raises a Swift string literal's raw delimiter level by one. It adds a '#' after the closing
 * quote and before the opening quote, and rewrites each escape so the text keeps its meaning at
 * the new level. Children are visited from last to first, and the opening '#' is inserted last, so
 * each edit lands after every offset still to be read.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftStringEscapeUtils

internal class SwiftIncreaseStringEscapeLevelIntention :
  SwiftIntentionAction<SwiftString>("intention.increase.string.escape.level") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftString? =
    PsiTreeUtil.getParentOfType(element, SwiftString::class.java)

  override fun invoke(project: Project, editor: Editor, target: SwiftString) {
    val document = editor.document
    val escapeLevel = target.escapeLevel
    val isMultiline = target.isMultiline
    // The closing delimiter is changed first because text inserted at the end does not shift any
    // earlier offset.
    target.endQuote?.let {
      document.insertString(it.textRange.endOffset, "#")
    }
    var child = target.node.lastChildNode
    while (child != null) {
      // an interpolation starts with its escape: `\(x)` becomes `\#(x)`
      if (child.elementType in SwiftTokenTypes.ISTRING_ESCAPES || child.elementType == SwiftParserTypes.INTERPOLATION_EXPRESSION) {
        // An escape that can be written literally at the new level is replaced by its unescaped
        // text; any other escape gets a '#' after its backslash, so `\n` becomes `\#n`.
        if (child.canRemoveEscape(isMultiline, escapeLevel + 1)) {
          document.replaceString(child.startOffset, child.textRange.endOffset,
            SwiftStringEscapeUtils.unescapeSwiftString(child.text, escapeLevel))
        } else {
          document.insertString(child.startOffset + 1, "#")
        }
      }
      child = child.treePrev
    }
    val beginQuote = target.beginQuote
    if (!isMultiline) {
      val text = document.charsSequence
      val contentStart = beginQuote.textRange.endOffset
      // A single-line string whose content starts with two quotes gets an escape first, so that
      // the new '#' and the three quotes are not read as a multi-line opener.
      if (text[contentStart] == '"' && text[contentStart + 1] == '"') {
        document.insertString(contentStart, SwiftStringEscapeUtils.swiftEscapeString(escapeLevel + 1))
      }
    }
    document.insertString(beginQuote.startOffset, "#")
  }

  /**
   * Only escapes ending in a quote or a backslash are removable, and a backslash escape always is.
   * A quote escape stays when the next content would then close the string: with the new level 1,
   * `\"` followed by `#b` is kept, because `"#` would end `#"..."#`. Multi-line strings also need
   * `""` before the hashes.
   */
  private fun ASTNode.canRemoveEscape(isMultiline: Boolean, escapeLevel: Int): Boolean {
    return elementType == SwiftParserTypes.ISTRING_ESCAPE_SEQUENCE &&
           when (text.lastOrNull()) {
             '"' -> !treeNext.startsWith("${"\"\"".takeIf { isMultiline }.orEmpty()}${"#".repeat(escapeLevel)}")
             '\\' -> true
             else -> false
           }
  }

  /**
   * Only content tokens count, so an escape or interpolation that follows never blocks removal.
   */
  private fun ASTNode.startsWith(c: CharSequence): Boolean =
    elementType == SwiftParserTypes.ISTRING_CONTENT && text.startsWith(c)
}
