// Stand-in for the IDE platform (diagram framework): a relationship info holding a name, line type and label.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

/**
 * Both arrows are always NONE, which is null. The shorter constructors default to a solid line and
 * a null label, and toString gives the name.
 */
public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;
  private final DiagramLineType myLineType;
  private final String myLabel;

  public DiagramRelationshipInfoAdapter(String name) {
    this(name, DiagramLineType.SOLID);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType) {
    this(name, lineType, null);
  }

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String label) {
    myName = name;
    myLineType = lineType;
    myLabel = label;
  }

  public String getName() {
    return myName;
  }

  @Override
  public Shape getStartArrow() {
    return NONE;
  }

  @Override
  public Shape getTargetArrow() {
    return NONE;
  }

  @Override
  public DiagramLineType getLineType() {
    return myLineType;
  }

  @Override
  public String getLabel() {
    return myLabel;
  }

  @Override
  public String toString() {
    return myName;
  }
}
