/*
 * Decodes a Swift string literal node into its text while recording, for each decoded character,
 * the offset in the literal's source it came from. unescapeStringLiteral walks the children that
 * overlap the requested range. Escape-sequence children are decoded, whitespace right after an
 * ISTRING_ESCAPE child is dropped, and everything else is copied raw. The helpers share one
 * offsets array and keep one extra slot past the last decoded character, which holds the matching
 * source end.
 */
package com.jetbrains.swift.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes

object SwiftStringLiteralUnescapeUtil {
  private val log = Logger.getInstance(SwiftStringLiteralUnescapeUtil::class.java)

  class Result(
    val text: StringBuilder,
    val offsets: IntArray,
    val successful: Boolean
  )

  fun unescapeStringLiteral(node: ASTNode, rangeInsideHost: TextRange = node.textRange.shiftLeft(node.startOffset)): Result {
    log.assertTrue(node.elementType == SwiftParserTypes.STRING)

    val textBuilder = StringBuilder()
    // One slot per source character plus one for the end offset.
    val offsetsMap = IntArray(node.textLength + 1)
    var child = node.firstChildNode
    while (child != null) {
      val childRange = TextRange.from(child.startOffsetInParent, child.textLength)
      // Children come in source order, so once one starts at or after the range end, no later
      // child can overlap.
      if (rangeInsideHost.endOffset <= childRange.startOffset) break
      if (childRange.endOffset <= rangeInsideHost.startOffset) {
        child = child.treeNext
        continue
      }
      // An escape that cannot be decoded, such as an unknown letter or an invalid code point,
      // falls back to a raw copy of its text.
      if (!appendUnescapedElement(textBuilder, child, offsetsMap)) {
        appendContent(textBuilder, child, offsetsMap, rangeInsideHost)
      }

      child = child.treeNext
    }

    return Result(
      textBuilder,
      offsetsMap.sliceArray(0 ..textBuilder.length),
      true
    )
  }

  private fun appendUnescapedElement(builder: StringBuilder, child: ASTNode, offsets: IntArray): Boolean = when (child.elementType) {
    SwiftParserTypes.ISTRING_ESCAPE_SEQUENCE -> appendEscapeSequence(builder, child, offsets)
    in TokenSet.WHITE_SPACE -> {
      val prev = child.treePrev
      prev.elementType == SwiftParserTypes.ISTRING_ESCAPE
    }

    else -> false
  }

  private fun appendEscapeSequence(builder: StringBuilder, child: ASTNode, offsets: IntArray): Boolean {
    // The last character picks the kind; for example, a child ending in 'n' decodes to a line
    // feed.
    val lastChar = child.chars[child.textLength - 1]
    val sequenceDefinition = swiftStringUnescapeSequences[lastChar]
    if (lastChar == '}') {
      // \u{...} unicode codepoints
      val success = appendUnicodeEscapeSequence(builder, child, offsets)
      return success
    }
    else if (sequenceDefinition != null) {
      val success = appendChar(builder, sequenceDefinition, child, offsets)
      return success
    }
    else {
      return false
    }
  }

  private fun appendContent(builder: StringBuilder, child: ASTNode, offsets: IntArray, rangeInsideHost: TextRange): Boolean {
    val childRange = TextRange.from(child.startOffsetInParent, child.textLength)
    val nodeOverlap = rangeInsideHost.intersection(childRange)!!
    val nodeRangeInsideHost = nodeOverlap.shiftLeft(childRange.startOffset)

    builder.append(child.text, nodeRangeInsideHost.startOffset, nodeRangeInsideHost.endOffset)
    // Example: a child at 3 with text "abc" and range [4,10) appends "bc" and writes offsets 4 and
    // 5, plus 6 in the end slot.
    appendOffsets(offsets, outerSourceOffset = child.startOffsetInParent + nodeRangeInsideHost.startOffset,
                  builder.length - nodeRangeInsideHost.length, builder.length)
    return true
  }

  private fun appendChar(builder: StringBuilder, char: Char, child: ASTNode, offsets: IntArray): Boolean {
    builder.append(char)
    val outerSourceOffset = child.startOffsetInParent
    offsets[builder.length - 1] = outerSourceOffset
    // For example, "\t" at offset 2 maps its character to 2 and the end slot to 4.
    offsets[builder.length] = outerSourceOffset + child.textLength
    return true
  }

  private fun appendUnicodeEscapeSequence(builder: StringBuilder, child: ASTNode, offsets: IntArray): Boolean {
    val escapeSequence = child.text
    val codePoint = parseUnicodeEscapeSequence(escapeSequence)
    if (codePoint != null && Character.isValidCodePoint(codePoint)) {
      val start = builder.length
      builder.appendCodePoint(codePoint)
      val outerSourceOffset = child.startOffsetInParent
      appendOffsets(offsets, outerSourceOffset, start, builder.length)
      // A supplementary code point adds two chars with consecutive offsets, so the end slot is
      // reset to the escape's real end.
      offsets[builder.length] = outerSourceOffset + child.textLength
      return true
    }
    else {
      return false
    }
  }

  private fun appendOffsets(offsets: IntArray, outerSourceOffset: Int, startIndex: Int, endIndex: Int) {
    // The range is inclusive, so the slot after the span also gets an offset; the next append
    // overwrites it.
    for (i in startIndex..endIndex) {
      offsets[i] = outerSourceOffset + (i - startIndex)
    }
  }
}
