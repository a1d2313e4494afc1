// Stand-in for the IDE platform: text, description and icon of a structure view sorter or filter.
package com.intellij.ide.util.treeView.smartTree;

import javax.swing.Icon;

public interface ActionPresentation {
  String getText();

  String getDescription();

  Icon getIcon();
}
