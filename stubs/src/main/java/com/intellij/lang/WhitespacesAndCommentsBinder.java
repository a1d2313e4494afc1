// Stand-in for the IDE platform: decides how many of the whitespace/comment tokens at a node's edge go inside it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    CharSequence get(int i);
  }

  /** Returns the index (0..tokens.size()) in tokens at which the node's edge is placed. */
  int getEdgePosition(List<? extends IElementType> tokens, boolean atStreamEdge, TokenTextGetter getter);

  interface RecursiveBinder extends WhitespacesAndCommentsBinder {
  }
}
