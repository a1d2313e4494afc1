// Stand-in for the IDE platform (diagram framework): how an edge is drawn (line, arrows, label).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Polygon;
import java.awt.Shape;

public interface DiagramRelationshipInfo {
  Shape NONE = null;
  Shape DELTA = new Polygon(new int[]{0, -10, 10}, new int[]{0, 18, 18}, 3);
  Shape ANGLE = new Polygon(new int[]{0, -8, 0, 8}, new int[]{0, 14, 2, 14}, 4);
  Shape DIAMOND = new Polygon(new int[]{0, -6, 0, 6}, new int[]{0, 10, 20, 10}, 4);
  Shape INNER_CLASS_ARROW = new Polygon(new int[]{-6, 6, 0, 0, -6, 6}, new int[]{6, 6, 6, 0, 6, 6}, 6);

  Shape getStartArrow();

  Shape getTargetArrow();

  DiagramLineType getLineType();

  String getLabel();
}
