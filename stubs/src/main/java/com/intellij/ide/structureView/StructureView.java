// Stand-in for the IDE platform: a shown structure view.
package com.intellij.ide.structureView;

public interface StructureView {
  javax.swing.JComponent getComponent();

  StructureViewModel getTreeModel();

  default void dispose() {
  }
}
