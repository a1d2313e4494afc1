/*
 * Feeds Swift string literal elements to the spellchecker so misspellings are found in the decoded
 * text rather than in raw escape sequences. tokenize skips ISTRING_BEGIN and ISTRING_END elements
 * and passes text without backslashes straight through. Otherwise it calls unescape to build the
 * decoded text plus an offsets table that maps each decoded character back to its source position,
 * then hands both to the inherited processTextWithOffsets. If unescape meets an unknown or
 * truncated escape, the element produces no tokens at all.
 */
package com.jetbrains.swift.editor.spellchecking;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.spellchecker.inspections.PlainTextSplitter;
import com.intellij.spellchecker.tokenizer.EscapeSequenceTokenizer;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.jetbrains.swift.SwiftParserTypes;

import org.jetbrains.annotations.NotNull;

public class SwiftStringLiteralTokenizer extends EscapeSequenceTokenizer<PsiElement> {
  @Override
  public void tokenize(@NotNull PsiElement element, TokenConsumer consumer) {
    final IElementType elementType = element.getNode().getElementType();
    if (elementType == SwiftParserTypes.ISTRING_BEGIN || elementType == SwiftParserTypes.ISTRING_END) return;
    String text = element.getText();
    if (!text.contains("\\")) {
      // no escapes in the string, consume the whole element as plain text
      consumer.consumeToken(element, PlainTextSplitter.getInstance());
      return;
    }

    final StringBuilder unescapedText = new StringBuilder();
    // One slot per source character plus one for the end position, which is always enough because
    // the decoded text is never longer than the source.
    final int[] offsets = new int[text.length() + 1];
    boolean supportedEscapersFound = unescape(text, unescapedText, offsets);
    if (supportedEscapersFound) {
      processTextWithOffsets(element, consumer, unescapedText, offsets, 0);
    }
  }

  private static boolean unescape(@NotNull String text, @NotNull StringBuilder unescapedText, @NotNull int[] offsets) {
    int unescapedOffset = 0;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '\\') {
        unescapedText.append(c);
        offsets[unescapedOffset] = i;
        i++;
        unescapedOffset++;
        continue;
      }
      // an escape sequence maps back to the position of its backslash
      final int escapeStart = i;
      i++;
      if (i == text.length()) return false;
      char nextChar = text.charAt(i);

      switch (nextChar) {
        case '\\':
          unescapedText.append('\\');
          break;
        case '0':
          unescapedText.append('\0');
          break;
        case '\'':
          unescapedText.append('\'');
          break;
        case 'n':
          unescapedText.append('\n');
          break;
        case 'r':
          unescapedText.append('\r');
          break;
        case 't':
          unescapedText.append('\t');
          break;
        case '"':
          unescapedText.append('\"');
          break;
        case 'u':
          int index = 0;
          i++;
          if (i == text.length()) return false;
          if (text.charAt(i) == '{') {
            i++;
            while (i < text.length()) {
              if (text.charAt(i) == '}') break;
              i++;
              index = appendToInt(index, text.charAt(i - 1));
            }
            if (text.length() == i) return false;
          }
          unescapedText.append((char)index);
          break;
        default:
          return false;
      }
      offsets[unescapedOffset] = escapeStart;
      unescapedOffset++;
      i++;
    }
    // Records where the decoded text ends in the source, so the range of the last decoded
    // character can be closed.
    offsets[unescapedOffset] = i;
    return true;
  }

  /**
   * Shifts value left by one hex digit and adds the digit value of c; a non-hex character adds
   * nothing but still shifts. Example: value 4 with c '1' gives 0x40 + 1 = 65.
   */
  private static int appendToInt(int value, char c) {
    value = value << 4;
    if (c >= '0' && c <= '9') {
      return value + c - '0';
    }
    else if (c >= 'a' && c <= 'f') {
      return value + c - 'a' + 10;
    }
    else if (c >= 'A' && c <= 'F') {
      return value + c - 'A' + 10;
    }
    else {
      return value;
    }
  }
}
