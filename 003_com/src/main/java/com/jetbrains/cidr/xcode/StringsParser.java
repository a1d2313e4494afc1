/*
 * Parsing is one pass of a single cursor, myPos, which every helper reads and moves forward past
 * what it consumed. parseAll repeats one cycle: skip blanks and comments, read a key, optionally
 * read '=' and a value, then require ';'. readToken hands quoted text to readQuoted and scans bare
 * words itself. Both return null on failure, and parseAll then stops.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.util.Couple;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the key-value pairs of a {@code .strings} file: {@code "key" = "value";} entries, keys and values quoted
 * or bare words, with {@code /* *\/} and {@code //} comments and the backslash escapes of the format
 * ({@code \n}, {@code \t}, {@code \r}, {@code \"}, {@code \\}, {@code \Uxxxx}). A bare {@code "key";} stands for
 * {@code "key" = "key";}. Reading stops at the first malformed entry, keeping the pairs before it.
 */
public final class StringsParser {
  private final String myText;
  private int myPos;

  private StringsParser(@NotNull String text) {
    myText = text;
  }

  @NotNull
  public static List<Couple<String>> parse(@NotNull String text) {
    return new StringsParser(text).parseAll();
  }

  private List<Couple<String>> parseAll() {
    List<Couple<String>> result = new ArrayList<>();
    // Skips a leading byte-order mark; it is neither whitespace nor a word character, so readToken
    // would return null on it and nothing would be read.
    if (myText.startsWith("\uFEFF")) myPos = 1;
    while (true) {
      skipSpaceAndComments();
      if (myPos >= myText.length()) break;
      String key = readToken();
      if (key == null) break;
      skipSpaceAndComments();
      String value;
      if (peek() == '=') {
        myPos++;
        skipSpaceAndComments();
        value = readToken();
        if (value == null) break;
        skipSpaceAndComments();
      }
      else {
        value = key;
      }
      // Missing ';' ends reading: "a" = "b" without it adds no pair.
      if (peek() != ';') break;
      myPos++;
      result.add(Couple.of(key, value));
    }
    return result;
  }

  private char peek() {
    // 0 stands for end of text, so it never matches '=' or ';'.
    return myPos < myText.length() ? myText.charAt(myPos) : 0;
  }

  private void skipSpaceAndComments() {
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isWhitespace(c)) {
        myPos++;
      }
      else if (myText.startsWith("/*", myPos)) {
        int end = myText.indexOf("*/", myPos + 2);
        // An unclosed block comment swallows the rest of the text.
        myPos = end < 0 ? myText.length() : end + 2;
      }
      else if (myText.startsWith("//", myPos)) {
        int end = myText.indexOf('\n', myPos);
        myPos = end < 0 ? myText.length() : end + 1;
      }
      else {
        break;
      }
    }
  }

  private String readToken() {
    char c = peek();
    if (c == '"') return readQuoted();
    int start = myPos;
    while (myPos < myText.length()) {
      char ch = myText.charAt(myPos);
      if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '$' || ch == '/' || ch == ':' || ch == '-') myPos++;
      else break;
    }
    // Null when the first character is outside the word set, e.g. a stray '{'.
    return myPos > start ? myText.substring(start, myPos) : null;
  }

  private String readQuoted() {
    StringBuilder sb = new StringBuilder();
    myPos++;
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos++);
      if (c == '"') return sb.toString();
      // A backslash as the last character is kept as is.
      if (c != '\\' || myPos >= myText.length()) {
        sb.append(c);
        continue;
      }
      char e = myText.charAt(myPos++);
      switch (e) {
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        case 'U':
        case 'u': {
          // Reads at most four hex digits, fewer near the end. If they don't parse, only the
          // escape letter is kept and the digits are then read as plain text.
          int end = Math.min(myPos + 4, myText.length());
          try {
            sb.append((char)Integer.parseInt(myText.substring(myPos, end), 16));
            myPos = end;
          }
          catch (NumberFormatException ex) {
            sb.append(e);
          }
          break;
        }
        default: sb.append(e);
      }
    }
    // An unclosed quote yields null, which ends parsing.
    return null;
  }
}
