// Stand-in for the C-family engine: the structure view's grouping by MARK comments. Nodes keep their order within a mark.
package com.jetbrains.cidr.lang.hierarchy.structureVIew;

import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.Sorter;

import java.util.Comparator;

public final class OCMarkSorter implements Sorter {
  public static final OCMarkSorter INSTANCE = new OCMarkSorter();

  @Override
  public Comparator getComparator() {
    return (o1, o2) -> 0;
  }

  @Override
  public boolean isVisible() {
    return false;
  }

  @Override
  public ActionPresentation getPresentation() {
    return new ActionPresentationData("Sort by Marks", "", null);
  }

  @Override
  public String getName() {
    return "OC_MARK_SORTER";
  }
}
