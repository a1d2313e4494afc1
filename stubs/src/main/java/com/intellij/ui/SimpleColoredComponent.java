// Stand-in for the IDE platform: a component showing text fragments with attributes and an icon (text kept plainly).
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;

public class SimpleColoredComponent extends JComponent {
  private final StringBuilder text = new StringBuilder();
  private Icon icon;

  public void append(String fragment) {
    text.append(fragment);
  }

  /**
   * The attributes are dropped and only the text is kept, unlike the platform component.
   */
  public void append(String fragment, SimpleTextAttributes attributes) {
    text.append(fragment);
  }

  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    text.append(fragment);
  }

  public void clear() {
    text.setLength(0);
    icon = null;
  }

  public void setIcon(Icon icon) { this.icon = icon; }
  public void setTransparentIconBackground(boolean transparent) { }
  public Icon getIcon() { return icon; }
  /**
   * The mainOnly flag is ignored and every fragment is returned, while the platform then leaves
   * out fragments not marked as main text.
   */
  public String getCharSequence(boolean mainOnly) { return text.toString(); }

  @Override public String toString() { return text.toString(); }
}
