// Stand-in for the IDE platform: a node of a tree (its parent node).
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
  private final NodeDescriptor<?> myParentDescriptor;

  protected NodeDescriptor(NodeDescriptor<?> parentDescriptor) {
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() {
    return myParentDescriptor;
  }
}
