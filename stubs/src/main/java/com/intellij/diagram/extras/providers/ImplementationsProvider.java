// Stand-in for the IDE platform (diagram framework): the "show implementations" elements provider.
package com.intellij.diagram.extras.providers;

import com.intellij.diagram.DiagramElementsProvider;

public abstract class ImplementationsProvider<T> implements DiagramElementsProvider<T> {
  @Override
  public String getName() {
    return "Implementations";
  }
}
