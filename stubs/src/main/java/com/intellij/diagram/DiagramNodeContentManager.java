// Stand-in for the IDE platform (diagram framework): which content categories of the nodes are shown.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  DiagramCategory[] getContentCategories();

  boolean isCategoryEnabled(DiagramCategory category);

  void setCategoryEnabled(DiagramCategory category, boolean enabled);
}
