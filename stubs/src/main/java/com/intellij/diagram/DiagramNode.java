// Stand-in for the IDE platform (diagram framework): a node of a diagram, wrapping one element.
package com.intellij.diagram;

import javax.swing.Icon;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  DiagramProvider<T> getProvider();

  String getTooltip();

  Icon getIcon();
}
