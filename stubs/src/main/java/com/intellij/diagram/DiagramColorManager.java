// Stand-in for the IDE platform (diagram framework): picks the colors of edges.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

public interface DiagramColorManager {
  ColorKey getEdgeColorKey(DiagramBuilder builder, DiagramEdge<?> edge);
}
