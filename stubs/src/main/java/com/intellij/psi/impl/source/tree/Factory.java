// Stand-in for the IDE platform: makes detached tree leaves (in a holder of their own, as the platform does).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.CharTable;

public final class Factory {
  private Factory() {
  }

  public static LeafElement createSingleLeafElement(IElementType type, CharSequence buffer, int startOffset, int endOffset, CharTable table, PsiManager manager) {
    LeafElement leaf = ASTFactory.leaf(type, buffer.subSequence(startOffset, endOffset).toString());
    FileElement holder = new FileElement(TokenType.DUMMY_HOLDER, null);
    holder.rawAddChildren(leaf);
    return leaf;
  }

  public static LeafElement createSingleLeafElement(IElementType type, CharSequence buffer, CharTable table, PsiManager manager) {
    return createSingleLeafElement(type, buffer, 0, buffer.length(), table, manager);
  }

}
