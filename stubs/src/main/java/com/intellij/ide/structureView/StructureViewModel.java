// Stand-in for the IDE platform: the model of a structure view (root, sorters, the element at the caret).
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import java.util.Collection;
import java.util.Collections;

public interface StructureViewModel extends com.intellij.openapi.Disposable {
  Object getCurrentEditorElement();

  StructureViewTreeElement getRoot();

  Sorter[] getSorters();

  default Collection<NodeProvider<?>> getNodeProviders() {
    return Collections.emptyList();
  }

  @Override
  default void dispose() {
  }

  interface ElementInfoProvider extends StructureViewModel {
    boolean isAlwaysShowsPlus(StructureViewTreeElement element);

    boolean isAlwaysLeaf(StructureViewTreeElement element);
  }
}
