package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the old text property-list format of NeXTSTEP/OpenStep that {@code project.pbxproj} files and old
 * specifications use: {@code { key = value; }} dictionaries, {@code ( a, b )} arrays, quoted or bare strings,
 * {@code <hex>} data and comments. Every scalar is read as a string.
 */
public class OpenStepPlistDriver implements PlistDriver {
  private String myText;
  private int myPos;

  /** Whether the content, after a byte-order mark, spaces and comments, opens a dictionary or an array. */
  public static boolean isOpenStepPlist(byte @NotNull [] content) {
    String head = new String(content, 0, Math.min(content.length, 4096), StandardCharsets.UTF_8);
    OpenStepPlistDriver driver = new OpenStepPlistDriver();
    driver.myText = head;
    driver.skipSpaceAndComments();
    char c = driver.peek();
    return c == '{' || c == '(';
  }

  @NotNull
  @Override
  public synchronized Plist read(byte @NotNull [] content) throws IOException {
    myText = new String(content, StandardCharsets.UTF_8);
    myPos = 0;
    try {
      skipSpaceAndComments();
      Object root = readValue();
      skipSpaceAndComments();
      if (myPos < myText.length()) throw error("Unexpected text after the root value");
      if (root instanceof Dictionary) return new Plist((Dictionary)root);
      if (root instanceof List) return new Plist((List<?>)root);
      throw error("Property list root is neither a dictionary nor an array");
    }
    finally {
      myText = null;
    }
  }

  @Override
  public void write(@NotNull Plist plist, @NotNull File file) throws IOException {
    throw new IOException("Writing OpenStep property lists is not supported; write XML instead: " + file);
  }

  private IOException error(String message) {
    int line = 1;
    for (int i = 0; i < Math.min(myPos, myText.length()); i++) if (myText.charAt(i) == '\n') line++;
    return new IOException(message + " at line " + line);
  }

  private char peek() {
    return myPos < myText.length() ? myText.charAt(myPos) : 0;
  }

  private void expect(char c) throws IOException {
    skipSpaceAndComments();
    if (peek() != c) throw error("'" + c + "' expected");
    myPos++;
  }

  private void skipSpaceAndComments() {
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isWhitespace(c) || c == '\uFEFF') {
        myPos++;
      }
      else if (myText.startsWith("/*", myPos)) {
        int end = myText.indexOf("*/", myPos + 2);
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

  private Object readValue() throws IOException {
    skipSpaceAndComments();
    char c = peek();
    if (c == '{') {
      myPos++;
      Dictionary result = new Dictionary();
      while (true) {
        skipSpaceAndComments();
        if (peek() == '}') {
          myPos++;
          return result;
        }
        Object key = readValue();
        if (!(key instanceof String)) throw error("Dictionary key expected");
        expect('=');
        Object value = readValue();
        expect(';');
        result.put((String)key, value);
      }
    }
    if (c == '(') {
      myPos++;
      List<Object> result = new ArrayList<>();
      while (true) {
        skipSpaceAndComments();
        if (peek() == ')') {
          myPos++;
          return result;
        }
        result.add(readValue());
        skipSpaceAndComments();
        if (peek() == ',') myPos++;
        else if (peek() != ')') throw error("',' or ')' expected");
      }
    }
    if (c == '<') return readData();
    if (c == '"' || c == '\'') return readQuoted(c);
    return readBare();
  }

  private byte[] readData() throws IOException {
    int end = myText.indexOf('>', myPos);
    if (end < 0) throw error("Unterminated data");
    String hex = myText.substring(myPos + 1, end).replaceAll("\\s", "");
    myPos = end + 1;
    if (hex.length() % 2 != 0) throw error("Odd number of hex digits in data");
    byte[] result = new byte[hex.length() / 2];
    try {
      for (int i = 0; i < result.length; i++) result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    catch (NumberFormatException e) {
      throw error("Bad hex digits in data");
    }
    return result;
  }

  private String readBare() throws IOException {
    int start = myPos;
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos);
      if (Character.isLetterOrDigit(c) || "_$+/:.-".indexOf(c) >= 0) myPos++;
      else break;
    }
    if (myPos == start) throw error("Value expected");
    return myText.substring(start, myPos);
  }

  private String readQuoted(char quote) throws IOException {
    StringBuilder sb = new StringBuilder();
    myPos++;
    while (myPos < myText.length()) {
      char c = myText.charAt(myPos++);
      if (c == quote) return sb.toString();
      if (c != '\\' || myPos >= myText.length()) {
        sb.append(c);
        continue;
      }
      char e = myText.charAt(myPos++);
      switch (e) {
        case 'n': sb.append('\n'); break;
        case 't': sb.append('\t'); break;
        case 'r': sb.append('\r'); break;
        case 'a': sb.append('\u0007'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'v': sb.append('\u000B'); break;
        case 'U':
        case 'u': {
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
        default:
          if (e >= '0' && e <= '7') {
            int end = myPos - 1;
            while (end < myText.length() && end < myPos + 2 && myText.charAt(end) >= '0' && myText.charAt(end) <= '7') end++;
            sb.append((char)Integer.parseInt(myText.substring(myPos - 1, end), 8));
            myPos = end;
          }
          else {
            sb.append(e);
          }
      }
    }
    throw error("Unterminated string");
  }
}
