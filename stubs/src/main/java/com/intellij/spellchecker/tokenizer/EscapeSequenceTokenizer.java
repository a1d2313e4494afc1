// Stand-in for the IDE platform: a tokenizer of literals with escapes: the words of the unescaped text, each handed
// on at its place in the escaped source (offsets: source offset of each unescaped character, and of the end).
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.PlainTextSplitter;

public abstract class EscapeSequenceTokenizer<T extends PsiElement> extends Tokenizer<T> {
  public static void processTextWithOffsets(PsiElement element, TokenConsumer consumer, StringBuilder unescapedText,
                                            int[] offsets, int startOffset) {
    String text = unescapedText.toString();
    PlainTextSplitter.getInstance().split(text, TextRange.allOf(text), word -> {
      String escaped = word.substring(text);
      consumer.consumeToken(element, escaped, false, startOffset + offsets[word.getStartOffset()], TextRange.allOf(escaped),
                            PlainTextSplitter.getInstance());
    });
  }
}
