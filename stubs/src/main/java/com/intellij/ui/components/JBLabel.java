// Stand-in for the IDE platform: a label (a plain Swing label).
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;
import java.awt.Color;
import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon image) {
    super(image);
  }

  public JBLabel(String text, Icon icon, int horizontalAlignment) {
    super(text, icon, horizontalAlignment);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  /**
   * The component style and font color arguments are ignored here, as is setCopyable below, while
   * the platform applies them.
   */
  public JBLabel(UIUtil.ComponentStyle componentStyle) {
  }

  public JBLabel(String text, UIUtil.ComponentStyle componentStyle) {
    super(text);
  }

  public JBLabel(String text, UIUtil.ComponentStyle componentStyle, UIUtil.FontColor fontColor) {
    super(text);
  }

  public void setFontColor(UIUtil.FontColor fontColor) {
  }

  public JBLabel setComponentStyle(UIUtil.ComponentStyle componentStyle) {
    return this;
  }

  public JBLabel withBorder(javax.swing.border.Border border) {
    setBorder(border);
    return this;
  }

  public JBLabel setCopyable(boolean copyable) {
    return this;
  }

  public void setForeground(Color fg) {
    super.setForeground(fg);
  }
}
