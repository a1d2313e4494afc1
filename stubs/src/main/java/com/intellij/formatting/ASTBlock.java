// Stand-in for the IDE platform: a formatter block over a tree node.
package com.intellij.formatting;

import com.intellij.lang.ASTNode;

public interface ASTBlock extends Block {
  ASTNode getNode();

  static ASTNode getNode(Block block) {
    return block instanceof ASTBlock ? ((ASTBlock)block).getNode() : null;
  }
}
