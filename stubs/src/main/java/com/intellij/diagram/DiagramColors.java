// Stand-in for the IDE platform (diagram framework): the color keys of diagram edges.
package com.intellij.diagram;

import com.intellij.openapi.editor.colors.ColorKey;

public interface DiagramColors {
  ColorKey EDGE = ColorKey.createColorKey("DIAGRAM_EDGE");
  ColorKey INNER_EDGE = ColorKey.createColorKey("DIAGRAM_INNER_EDGE");
  ColorKey REALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_REALIZATION_EDGE");
  ColorKey GENERALIZATION_EDGE = ColorKey.createColorKey("DIAGRAM_GENERALIZATION_EDGE");
}
