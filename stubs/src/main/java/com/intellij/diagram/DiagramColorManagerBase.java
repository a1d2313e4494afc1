// Stand-in for the IDE platform (diagram framework): the default edge colors.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

public class DiagramColorManagerBase implements DiagramColorManager {
  @Override
  public ColorKey getEdgeColorKey(DiagramBuilder builder, DiagramEdge<?> edge) {
    return DiagramColors.EDGE;
  }
}
