// Stand-in for the IDE platform: the table that interns the texts of tree leaves.
package com.intellij.util;

public interface CharTable {
  CharSequence intern(CharSequence text);

  CharSequence intern(CharSequence baseText, int startOffset, int endOffset);
}
