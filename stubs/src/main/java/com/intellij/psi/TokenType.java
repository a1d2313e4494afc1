// Stand-in for the IDE platform: the language-independent token and node types.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE");
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER");
  IElementType NEW_LINE_INDENT = new IElementType("NEW_LINE_INDENT");
  /** Left-bound: an empty error element sticks to the token before it, the whitespace after that token left outside. */
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT") {
    @Override
    public boolean isLeftBound() {
      return true;
    }
  };
  IElementType CODE_FRAGMENT = new IElementType("CODE_FRAGMENT");
  IElementType DUMMY_HOLDER = new IElementType("DUMMY_HOLDER");
}
