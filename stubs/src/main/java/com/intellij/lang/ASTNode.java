// Stand-in for the IDE platform: a node of the syntax tree (the tree itself is com.intellij.psi.impl.source.tree).
package com.intellij.lang;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Unlike the IDE platform's node, where these methods are abstract and report the node's real text
 * and position, a node here that does not override them has empty text, start offset 0, and no
 * parent, children, leaf at an offset or PSI. Every tree edit and clone throws
 * UnsupportedOperationException. Copyable user data is just the node's plain user data.
 */
public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  IElementType getElementType();

  default String getText() { return getChars().toString(); }

  default CharSequence getChars() { return ""; }

  default boolean textContains(char c) { return getText().indexOf(c) >= 0; }

  default int getStartOffset() { return 0; }

  default int getStartOffsetInParent() {
    ASTNode parent = getTreeParent();
    return parent == null ? 0 : getStartOffset() - parent.getStartOffset();
  }

  default int getTextLength() { return getChars().length(); }

  default TextRange getTextRange() { int start = getStartOffset(); return new TextRange(start, start + getTextLength()); }

  default ASTNode getTreeParent() { return null; }

  default ASTNode getFirstChildNode() { return null; }

  default ASTNode getLastChildNode() { return null; }

  /** The next sibling node; null after the last or in a tree that does not link siblings. */
  default ASTNode getTreeNext() { return null; }

  /** The previous sibling node; null before the first or in a tree that does not link siblings. */
  default ASTNode getTreePrev() { return null; }

  default ASTNode[] getChildren(TokenSet filter) {
    java.util.List<ASTNode> result = new java.util.ArrayList<>();
    for (ASTNode c = getFirstChildNode(); c != null; c = c.getTreeNext()) {
      if (filter == null || filter.contains(c.getElementType())) result.add(c);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default void addChild(ASTNode child) { addChild(child, null); }

  default void addChild(ASTNode child, ASTNode anchorBefore) { throw new UnsupportedOperationException(); }

  default void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) { throw new UnsupportedOperationException(); }

  default void removeChild(ASTNode child) { throw new UnsupportedOperationException(); }

  default void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) { throw new UnsupportedOperationException(); }

  default void replaceChild(ASTNode oldChild, ASTNode newChild) { throw new UnsupportedOperationException(); }

  default void replaceAllChildrenToChildrenOf(ASTNode anotherParent) { throw new UnsupportedOperationException(); }

  default void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) { throw new UnsupportedOperationException(); }

  default Object clone() { throw new UnsupportedOperationException(); }

  default ASTNode copyElement() { return (ASTNode)clone(); }

  default ASTNode findLeafElementAt(int offset) { return null; }

  default <T> T getCopyableUserData(Key<T> key) { return getUserData(key); }

  default <T> void putCopyableUserData(Key<T> key, T value) { putUserData(key, value); }

  default ASTNode findChildByType(IElementType type) { return findChildByType(type, getFirstChildNode()); }

  default ASTNode findChildByType(IElementType type, ASTNode anchor) {
    for (ASTNode c = anchor; c != null; c = c.getTreeNext()) if (c.getElementType() == type) return c;
    return null;
  }

  default ASTNode findChildByType(TokenSet typesSet) { return findChildByType(typesSet, getFirstChildNode()); }

  default ASTNode findChildByType(TokenSet typesSet, ASTNode anchor) {
    for (ASTNode c = anchor; c != null; c = c.getTreeNext()) if (typesSet.contains(c.getElementType())) return c;
    return null;
  }

  default PsiElement getPsi() { return null; }

  default <T extends PsiElement> T getPsi(Class<T> clazz) {
    PsiElement psi = getPsi();
    if (psi != null && !clazz.isInstance(psi)) throw new AssertionError("unexpected psi class " + psi.getClass() + " for " + this);
    return clazz.cast(psi);
  }

  default <T> T getUserData(Key<T> key) { return com.intellij.psi.impl.source.tree.TreeElement.userData(this, key); }

  default <T> void putUserData(Key<T> key, T value) { com.intellij.psi.impl.source.tree.TreeElement.putUserData(this, key, value); }
}
