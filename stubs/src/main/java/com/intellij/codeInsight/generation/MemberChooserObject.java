// Stand-in for the IDE platform: an item of a member chooser (text, icon, rendering).
package com.intellij.codeInsight.generation;

import javax.swing.JTree;

public interface MemberChooserObject {
  void renderTreeNode(com.intellij.ui.SimpleColoredComponent component, JTree tree);

  String getText();

  boolean equals(Object o);

  int hashCode();
}
