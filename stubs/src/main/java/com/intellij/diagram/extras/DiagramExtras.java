// Stand-in for the IDE platform (diagram framework): optional features of a diagram kind (add element, drag and drop, element providers).
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.actionSystem.AnAction;

public class DiagramExtras<T> {
  public AnAction getAddElementHandler() {
    return null;
  }

  public DiagramDnDProvider<T> getDnDProvider() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public DiagramElementsProvider<T>[] getElementsProviders() {
    return new DiagramElementsProvider[0];
  }
}
