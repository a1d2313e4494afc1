/*
 * PSI element for a Swift string literal, single-line or multiline, whose escape level is the
 * number of extra delimiter characters in its opening quote. Reading walks the node's children in
 * order: content tokens are kept, escape tokens are decoded at the escape level, and whitespace
 * between lines becomes newlines. The newline right after the opening quote and the one right
 * before the closing quote are not counted. Edits rewrite the same AST node in place: setContent
 * rebuilds it through the element factory, and setMultiline converts between the two forms.
 * setMultiline keeps the caret on the same character by mapping its offset to a raw single-line
 * content offset before the conversion and back after it.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.Factory
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftLocalizedStringUtils
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftStringEscapeUtils

abstract class SwiftStringImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftString {

  /**
   * Only direct children are checked, so an interpolation nested deeper in the tree is not found.
   */
  override fun isInterpolation(): Boolean = node.findChildByType(SwiftParserTypes.INTERPOLATION_EXPRESSION) != null

  /**
   * Spaces inside whitespace nodes are dropped and only their counted newlines are kept, so
   * multiline indentation never reaches the content.
   */
  override fun getContent(): String = buildString {
      for (child in SwiftPsiUtil.getChildSequence(this@SwiftStringImpl)) {
        when (child.elementType) {
          SwiftParserTypes.ISTRING_CONTENT -> append(child.text)
          // This branch comes before the escape-set branch, so a plain ISTRING_ESCAPE adds nothing
          // even if that set also contains it.
          SwiftParserTypes.ISTRING_ESCAPE -> {
          }
          in SwiftTokenTypes.ISTRING_ESCAPES -> {
            val unescaped = SwiftStringEscapeUtils.unescapeSwiftString(child.text, escapeLevel)
            append(unescaped)
          }
          TokenType.WHITE_SPACE -> {
            repeat(countWhitespaceNewLines(child.node)) { append('\n') }
          }
          else -> {
          }
        }
      }
    }

  /**
   * Returns one less than the newline count when the whitespace follows an opening quote or an
   * ISTRING_ESCAPE, or comes before a closing quote. For example, "\n  " right after the opening
   * triple quote counts 1 - 1 = 0.
   */
  private fun countWhitespaceNewLines(child: ASTNode): Int {
    val nlCount = StringUtil.countNewLines(child.chars)
    val isAtBegin = child.treePrev?.elementType in SwiftTokenTypes.ISTRING_BEGIN_TOKENS || child.treePrev?.elementType == SwiftParserTypes.ISTRING_ESCAPE
    val isAtEnd = child.treeNext?.elementType in SwiftTokenTypes.ISTRING_END_TOKENS
    return if (!isAtBegin && !isAtEnd) {
      nlCount
    } else {
      // Ignore a new line at the begin (marking with ^#)
      //
      // return """blabla
      //   blabla
      //   ^#"""
      //
      // and ignore a new line at the end (marking with ^#)
      //
      // return """
      //   blabla
      //   blabla
      //   ^#"""
      nlCount - 1
    }
  }

  /**
   * Whitespace and newlines do not make a string non-empty; only a child from the content token
   * set does.
   */
  override fun isEmpty(): Boolean = SwiftPsiUtil.getChildSequence(this).none { it.elementType in SwiftTokenTypes.ISTRING_CONTENTS }

  override fun isMultiline(): Boolean = beginQuote.elementType == SwiftParserTypes.IMULTILINE_STRING_BEGIN

  /**
   * The count is the opening quote's length minus its bare quote length: a single-line quote of
   * length 3 gives 2, and a multiline quote of length 4 gives 1. Any other first child is logged
   * and treated as level 0.
   */
  override fun getEscapeLevel(): Int = beginQuote.let {
      when (it.elementType) {
        SwiftParserTypes.ISTRING_BEGIN -> it.textLength - 1
        SwiftParserTypes.IMULTILINE_STRING_BEGIN -> it.textLength - 3
        else -> {
          OCLog.LOG.error("Unknown quote $it")
          0
        }
      }
    }

  /**
   * Relies on the opening quote always being the first child.
   */
  override fun getBeginQuote(): ASTNode = node.firstChildNode

  /**
   * Null when the last child is not a closing token, as in an unterminated literal.
   */
  override fun getEndQuote(): ASTNode? = node.lastChildNode?.takeIf { it.elementType in SwiftTokenTypes.ISTRING_END_TOKENS }

  override fun getReference(): PsiReference? {
    return SwiftLocalizedStringUtils.createStringResourceReference(this)
  }

  override fun getContentRangeInElement(): TextRange {
    // Offsets are relative to this element and span from the first to the last content token,
    // including any escapes or whitespace between them. An empty range is returned when there is
    // no content token.
    val start = findChildByType<PsiElement>(SwiftTokenTypes.ISTRING_CONTENTS)?.startOffsetInParent ?: return TextRange.EMPTY_RANGE
    val end = SwiftPsiUtil.getReverseChildSequence(this)
      .firstOrNull { it.elementType in SwiftTokenTypes.ISTRING_CONTENTS }
      ?.let { it.startOffsetInParent + it.textLength } ?: return TextRange.EMPTY_RANGE
    return TextRange(start, end)
  }

  override fun getUnescapedLiteralText(): String {
    return content
  }

  /**
   * The factory builds a string with the same form and escape level, and its children are moved
   * into this node, so this element object stays in the tree.
   */
  fun setContent(newContent: String) {
    val newString = SwiftPsiElementFactory
      .getInstance(project)
      .createString(newContent, isMultiline, escapeLevel, context = this)
    node.replaceAllChildrenToChildrenOf(newString.node)
  }

  override fun setMultiline(isMultiline: Boolean, editorForPreservingCaret: Editor) {
    val caretModel = editorForPreservingCaret.caretModel
    // The caret offset is made relative to this element, and containsOffset also accepts the
    // offset just after the closing quote.
    val caretOffset = caretModel.offset - startOffset

    val hasCaret = TextRange(0, textLength).containsOffset(caretOffset)
    if (!hasCaret) {
      convertToMultiline(isMultiline)
      return
    }

    // The raw offset must be taken before the conversion, because both mapping functions read the
    // current children and quote length. For example, with quoteLength 3, a caret at 2 lies inside
    // the opening quote and is moved to the element start.
    val isCaretAtFront = caretOffset < quoteLength
    // The opening quote's length is also used for the closing quote, since both quotes have the
    // same length.
    val isCaretAtEnd = caretOffset > textLength - quoteLength
    val contentOffset = rawContentOffsetForChildOffset(caretOffset)

    convertToMultiline(isMultiline)

    when {
      isCaretAtFront -> caretModel.moveToOffset(startOffset)
      isCaretAtEnd -> caretModel.moveToOffset(endOffset)
      else -> {
        val newChildOffset = childOffsetForRawContentOffset(contentOffset)
        caretModel.moveToOffset(startOffset + newChildOffset)
      }
    }
  }

  private fun convertToMultiline(isMultiline: Boolean) {
    if (isMultiline == this.isMultiline) return

    val stringNode = node
    // The single-line text of a newline escape at this level, used both to find newlines and to
    // insert them.
    val escapedNewLine = SwiftStringEscapeUtils.escapeSwiftString("\n", escapeLevel, isMultiline = false)

    if (isMultiline) {
      val escapedNewLineNodes = stringNode.getChildren(SwiftTokenTypes.ISTRING_ESCAPES).filter {
        it.text == escapedNewLine
      }
      for (newLineNode in escapedNewLineNodes) {
        stringNode.replaceChild(newLineNode, createNewLine())
      }
      // A newline goes before the closing quote. For an empty string the tree becomes opening
      // quote, "\n", closing quote, and that whitespace counts 1 - 1 = 0 newlines.
      stringNode.addChild(createNewLine(), stringNode.lastChildNode)

      if (!isEmpty) {
        stringNode.addChild(createNewLine(), stringNode.firstChildNode.treeNext)
      }
    }
    else {
      // Each whitespace child is replaced by as many newline escapes as it counts, so the boundary
      // newlines disappear. The ISTRING_ESCAPE just before it is removed as well.
      for (newLineNode in stringNode.getChildren(TokenSet.WHITE_SPACE)) {
        repeat(countWhitespaceNewLines(newLineNode)) {
          stringNode.addChild(createLeaf(SwiftParserTypes.ISTRING_ESCAPE_SEQUENCE, escapedNewLine), newLineNode.treeNext)
        }
        if (newLineNode.treePrev?.elementType === SwiftParserTypes.ISTRING_ESCAPE) {
          stringNode.removeChild(newLineNode.treePrev)
        }
        stringNode.removeChild(newLineNode)
      }
      mergeRepeatedContentNodes(stringNode)
    }

    // The quotes are replaced last, because the newline counting above depends on the old begin
    // and end token types. The escape level stays unchanged.
    stringNode.replaceChild(
      stringNode.firstChildNode,
      createLeaf(if (isMultiline) SwiftParserTypes.IMULTILINE_STRING_BEGIN else SwiftParserTypes.ISTRING_BEGIN,
        SwiftStringEscapeUtils.swiftOpeningQuote(isMultiline, escapeLevel))
    )

    stringNode.replaceChild(
      stringNode.lastChildNode,
      createLeaf(if (isMultiline) SwiftParserTypes.IMULTILINE_STRING_END else SwiftParserTypes.ISTRING_END,
        SwiftStringEscapeUtils.swiftClosingQuote(isMultiline, escapeLevel))
    )
  }

  /**
   * Joins each run of adjacent content leaves into one leaf placed before the next non-content
   * child. For example, "a", "b", escape becomes "ab", escape, and a run at the end is appended
   * last.
   */
  private fun mergeRepeatedContentNodes(stringNode: ASTNode) {
    var holder = ""
    var child = stringNode.firstChildNode
    while (child != null) {
      // The next sibling is read before any removal, because removing the child detaches it from
      // its siblings.
      val next = child.treeNext
      if (child.elementType === SwiftParserTypes.ISTRING_CONTENT) {
        holder += child.text
        stringNode.removeChild(child)
      }
      else {
        if (holder.isNotEmpty()) {
          stringNode.addChild(createLeaf(SwiftParserTypes.ISTRING_CONTENT, holder), child)
          holder = ""
        }
      }
      child = next
    }
    if (holder.isNotEmpty()) {
      stringNode.addChild(createLeaf(SwiftParserTypes.ISTRING_CONTENT, holder), null)
    }
  }

  private fun createNewLine() = createLeaf(TokenType.WHITE_SPACE, "\n")

  private fun createLeaf(elementType: IElementType, content: String) =
    Factory.createSingleLeafElement(elementType, content, null, manager)

  private fun childOffsetForRawContentOffset(contentOffset: Int): Int {
    // A single-line string maps one to one, shifted by the opening quote.
    if (!isMultiline) return contentOffset + quoteLength
    // Starts at -quoteLength so the running total is 0 just after the opening quote. The first
    // child whose total reaches the target gives its start plus its length minus the overshoot.
    var currentContentOffset = -quoteLength
    for (child in generateSequence(firstChild) { it.nextSibling }) {
      val node = child.node
      val len = rawContentLength(node)

      currentContentOffset += len
      if (currentContentOffset >= contentOffset) {
        val overstepped = currentContentOffset - contentOffset
        return child.startOffsetInParent + len - overstepped
      }
    }
    // A target past all children falls back to the start of the closing quote, or to the text
    // length when there is none.
    return lastChild?.takeIf { it.elementType in SwiftTokenTypes.ISTRING_END_TOKENS }?.startOffsetInParent ?: textLength
  }

  private fun rawContentOffsetForChildOffset(childOffset: Int): Int {
    if (!isMultiline) return childOffset - quoteLength
    var currentContentOffset = -quoteLength
    // Adds the raw lengths of the children that start before the offset, then subtracts the gap to
    // the first child starting at or after it. For example, with an opening triple quote, a
    // newline at 3 and "abcd" at 4..8, a caret at 6 gives 0 + 0 + 4 - 2 = 2.
    for (child in generateSequence(firstChild) { it.nextSibling }) {
      // reached our final child
      if (child.startOffsetInParent >= childOffset) {
        val overstepped = child.startOffsetInParent - childOffset
        return currentContentOffset - overstepped
      }

      currentContentOffset += rawContentLength(child.node)
    }
    return currentContentOffset
  }

  private val quoteLength: Int
    get() = firstChild.textLength

  /**
   * Returns length of node's source representation without escaped new line appended at the prev node
   */

  private fun rawContentLength(child: ASTNode): Int {
    // The escape before a line break adds no length of its own; only the newline escapes that
    // replace the break count.
    val isAtEscapedConterparty = child.elementType == SwiftParserTypes.ISTRING_ESCAPE &&
                                 child.treeNext?.elementType === TokenType.WHITE_SPACE
    return when {
      isAtEscapedConterparty -> 0
      child.elementType === TokenType.WHITE_SPACE -> {
        val number = countWhitespaceNewLines(child)
        // A newline escape is a backslash, the delimiters and n: 2 characters at level 0, 3 at
        // level 1.
        val escapeLength = 2 + escapeLevel
        number * escapeLength // \(\n\..)
      }
      else -> child.textLength
    }
  }
}
