// Stand-in for the IDE platform: a tree of nodes read through the structure (types, ranges, parents, children).
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

public interface NodeStructure<T> extends FlyweightCapableTreeStructure<T> {
  /** The structure of light nodes (a PsiBuilder's light tree): types and ranges from the nodes, the rest from their tree. */
  NodeStructure<LighterASTNode> LIGHTER_NODE_STRUCTURE = new Lighter();

  IElementType getTokenType(T node);

  final class Lighter implements NodeStructure<LighterASTNode> {
    private static PsiBuilderImpl.LightTree treeOf(LighterASTNode node) {
      return ((PsiBuilderImpl.LightNode)node).getTree();
    }

    @Override public IElementType getTokenType(LighterASTNode node) { return node.getTokenType(); }
    @Override public LighterASTNode getRoot() { return null; }
    @Override public LighterASTNode getParent(LighterASTNode node) { return treeOf(node).getParent(node); }
    @Override public LighterASTNode prepareForGetChildren(LighterASTNode node) { return node; }
    @Override public int getChildren(LighterASTNode parent, Ref<LighterASTNode[]> into) { return treeOf(parent).getChildren(parent, into); }
    @Override public void disposeChildren(LighterASTNode[] nodes, int count) { }
    @Override public CharSequence toString(LighterASTNode node) { return treeOf(node).toString(node); }
    @Override public int getStartOffset(LighterASTNode node) { return node.getStartOffset(); }
    @Override public int getEndOffset(LighterASTNode node) { return node.getEndOffset(); }
  }
}
