// Stand-in for the IDE platform: turns tree values into anchors that survive PSI reparses. Here the anchor is the value itself.
package com.intellij.ide.util.treeView;

public class TreeAnchorizer {
  private static final TreeAnchorizer INSTANCE = new TreeAnchorizer();

  public static TreeAnchorizer getService() {
    return INSTANCE;
  }

  public Object createAnchor(Object element) {
    return element;
  }

  public Object retrieveElement(Object anchor) {
    return anchor;
  }
}
