/*
 * Feeds the spellchecker only the plain-text parts of a Swift string literal. tokenize walks the
 * literal's interpolation children in order and unescapes each text span between them. It passes
 * that text, with its offset map, to processTextWithOffsets, so reported ranges land on the
 * escaped source.
 */
package com.jetbrains.swift.editor.spellchecking

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.spellchecker.tokenizer.EscapeSequenceTokenizer
import com.intellij.spellchecker.tokenizer.TokenConsumer
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftStringLiteralUnescapeUtil

class SwiftStringLiteralTokenizer : EscapeSequenceTokenizer<PsiElement>() {
  companion object {
    private val log = Logger.getInstance(SwiftStringLiteralTokenizer::class.java)
  }

  override fun tokenize(element: PsiElement, consumer: TokenConsumer) {
    // The element must be a STRING node; a mismatch is reported through the logger.
    log.assertTrue(element.node.elementType == SwiftParserTypes.STRING, "element.node.elementType is not SwiftParserTypes.STRING")
    // An interpolation is code, not text: the text before, between and after them is checked, each part alone.
    var start = 0
    // Appending null adds one last pass for the tail after the final interpolation, or for the
    // whole literal if there are none. For example, a literal of length 20 with one interpolation
    // at offset 5 of length 6 checks spans [0,5) and [11,20).
    for (interpolation in element.node.getChildren(null).filter { it.elementType == SwiftParserTypes.INTERPOLATION_EXPRESSION } + null) {
      val end = interpolation?.startOffsetInParent ?: element.textLength
      val unescapedText = SwiftStringLiteralUnescapeUtil.unescapeStringLiteral(element.node, TextRange(start, end))

      // The offsets map unescaped characters back to positions in the element's text.
      processTextWithOffsets(element, consumer, unescapedText.text, unescapedText.offsets, 0)
      // The next span starts just past the skipped interpolation.
      start = end + (interpolation?.textLength ?: 0)
    }
  }
}
