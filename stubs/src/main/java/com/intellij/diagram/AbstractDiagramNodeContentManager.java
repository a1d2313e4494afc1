// Stand-in for the IDE platform (diagram framework): keeps which content categories are enabled (each starts at its default).
package com.intellij.diagram;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  private final Map<DiagramCategory, Boolean> myEnabled = new HashMap<>();

  @Override
  public boolean isCategoryEnabled(DiagramCategory category) {
    return myEnabled.getOrDefault(category, category.isEnabledByDefault());
  }

  @Override
  public void setCategoryEnabled(DiagramCategory category, boolean enabled) {
    myEnabled.put(category, enabled);
  }

  public boolean isInCategory(Object nodeElement, Object item, DiagramCategory category, DiagramBuilder builder) {
    return false;
  }
}
