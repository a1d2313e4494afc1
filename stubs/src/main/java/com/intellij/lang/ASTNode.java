// Stand-in for the IDE platform: a node of the syntax tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();
  /** The next sibling node; null after the last or in a tree that does not link siblings. */
  default ASTNode getTreeNext() { return null; }
  /** The previous sibling node; null before the first or in a tree that does not link siblings. */
  default ASTNode getTreePrev() { return null; }
}
