// Stand-in for the IDE platform: a sorter, filter or grouper of a structure view.
package com.intellij.ide.util.treeView.smartTree;

public interface TreeAction {
  ActionPresentation getPresentation();

  String getName();
}
