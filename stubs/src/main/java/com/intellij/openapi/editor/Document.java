// Stand-in for the IDE platform: the editable text of a file.
package com.intellij.openapi.editor;

public interface Document {
  CharSequence getCharsSequence();

  default String getText() {
    return getCharsSequence().toString();
  }

  default int getTextLength() {
    return getCharsSequence().length();
  }

  default String getText(com.intellij.openapi.util.TextRange range) {
    return range.substring(getText());
  }

  /** Lines end at '\n'; an empty text has one line. */
  default int getLineCount() {
    CharSequence text = getCharsSequence();
    int count = 1;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') count++;
    return count;
  }

  default int getLineStartOffset(int line) {
    CharSequence text = getCharsSequence();
    int current = 0;
    for (int i = 0; i < text.length() && current < line; i++) {
      if (text.charAt(i) == '\n' && ++current == line) return i + 1;
    }
    if (line == 0) return 0;
    throw new IndexOutOfBoundsException("Wrong line: " + line + ". Available lines count: " + getLineCount());
  }

  /** The offset of the line's end, before its '\n'. */
  default int getLineEndOffset(int line) {
    CharSequence text = getCharsSequence();
    int i = getLineStartOffset(line);
    while (i < text.length() && text.charAt(i) != '\n') i++;
    return i;
  }

  void insertString(int offset, CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence s);
}
