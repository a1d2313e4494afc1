// Stand-in for the IDE platform (diagram framework): the line style of an edge.
package com.intellij.diagram.presentation;

public enum DiagramLineType {
  SOLID, DASHED, DOTTED, DASH_DOTTED
}
