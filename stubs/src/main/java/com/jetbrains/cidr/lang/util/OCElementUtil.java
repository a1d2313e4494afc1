// Stand-in for the C-family language engine: PSI helpers; here the element type of a node (null for none).
package com.jetbrains.cidr.lang.util;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public final class OCElementUtil {
  private OCElementUtil() {
  }

  public static IElementType getElementType(ASTNode node) {
    return node == null ? null : node.getElementType();
  }
}
