// Stand-in for the IDE platform: the indent and alignment a new child block gets.
package com.intellij.formatting;

public class ChildAttributes {
  private final Indent childIndent;
  private final Alignment alignment;

  public ChildAttributes(Indent childIndent, Alignment alignment) {
    this.childIndent = childIndent;
    this.alignment = alignment;
  }

  public static ChildAttributes DELEGATE_TO_PREV_CHILD = new ChildAttributes(null, null);
  public static ChildAttributes DELEGATE_TO_NEXT_CHILD = new ChildAttributes(null, null);

  public Indent getChildIndent() { return childIndent; }
  public Alignment getAlignment() { return alignment; }
}
