package com.jetbrains.swift.editor.spellchecking

import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.PsiElement
import com.intellij.spellchecker.tokenizer.EscapeSequenceTokenizer
import com.intellij.spellchecker.tokenizer.TokenConsumer
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftStringLiteralUnescapeUtil

/**
 * Feeds spellchecking the unescaped string text while mapping each word back to its place in the
 * escaped source.
 */
class SwiftStringLiteralTokenizer : EscapeSequenceTokenizer<PsiElement>() {
  companion object {
    private val log = Logger.getInstance(SwiftStringLiteralTokenizer::class.java)
  }

  override fun tokenize(element: PsiElement, consumer: TokenConsumer) {
    log.assertTrue(element.node.elementType == SwiftParserTypes.STRING, "element.node.elementType is not SwiftParserTypes.STRING")
    val unescapedText = SwiftStringLiteralUnescapeUtil.unescapeStringLiteral(element.node)

    // The offsets tie each unescaped character to its position in the literal, so typos are marked
    // over the escaped text.
    processTextWithOffsets(element, consumer, unescapedText.text, unescapedText.offsets, 0)
  }
}
