// Stand-in for the IDE platform: a member chooser item with a text and an icon.
package com.intellij.codeInsight.generation;

import javax.swing.Icon;
import javax.swing.JTree;

public class MemberChooserObjectBase implements MemberChooserObject {
  private final String text;
  private final Icon icon;

  public MemberChooserObjectBase(String text) {
    this(text, null);
  }

  public MemberChooserObjectBase(String text, Icon icon) {
    this.text = text;
    this.icon = icon;
  }

  @Override
  public void renderTreeNode(com.intellij.ui.SimpleColoredComponent component, JTree tree) {
    // Plain text with no text attributes or speed-search highlighting, unlike the platform's
    // rendering.
    component.append(getText() == null ? "" : getText());
    component.setIcon(icon);
  }

  @Override public String getText() { return text; }
  public Icon getIcon() { return icon; }
  @Override public String toString() { return String.valueOf(getText()); }
}
