// Stand-in for the IDE platform: the root node of a file's tree; its PSI is the file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

public class FileElement extends LazyParseableElement {
  private final CharTable myCharTable = new CharTable() {
    @Override
    public CharSequence intern(CharSequence text) {
      return text.toString();
    }

    @Override
    public CharSequence intern(CharSequence baseText, int startOffset, int endOffset) {
      return baseText.subSequence(startOffset, endOffset).toString();
    }
  };

  public FileElement(IElementType type, CharSequence text) {
    super(type, text);
  }

  public CharTable getCharTable() {
    return myCharTable;
  }
}
