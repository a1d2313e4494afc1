// Stand-in for the IDE platform: the editable text of a file.
package com.intellij.openapi.editor;

public interface Document {
  CharSequence getCharsSequence();

  /** A snapshot of the text that later edits do not change. */
  default CharSequence getImmutableCharSequence() {
    return getCharsSequence().toString();
  }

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

  default void setText(CharSequence text) {
    replaceString(0, getTextLength(), text);
  }

  /** The line (from 0) that holds the offset. */
  default int getLineNumber(int offset) {
    CharSequence text = getCharsSequence();
    if (offset < 0 || offset > text.length()) throw new IndexOutOfBoundsException("Wrong offset: " + offset);
    int line = 0;
    for (int i = 0; i < offset; i++) if (text.charAt(i) == '\n') line++;
    return line;
  }

  /** Grows with each change. */
  default long getModificationStamp() {
    return 0;
  }

  default boolean isWritable() {
    return true;
  }

  default void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    throw new UnsupportedOperationException("This document does not report changes; use DocumentImpl");
  }

  default void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener, com.intellij.openapi.Disposable parentDisposable) {
    addDocumentListener(listener);
  }

  default void removeDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
  }

  /** A marker of the range; only a DocumentImpl moves it with later edits. */
  default RangeMarker createRangeMarker(int startOffset, int endOffset) {
    return new com.intellij.openapi.editor.impl.RangeMarkerImpl(this, startOffset, endOffset);
  }

  default RangeMarker createRangeMarker(com.intellij.openapi.util.TextRange range) {
    return createRangeMarker(range.getStartOffset(), range.getEndOffset());
  }
}
