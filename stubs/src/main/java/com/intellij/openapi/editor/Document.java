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

  void insertString(int offset, CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence s);
}
