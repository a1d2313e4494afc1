// Stand-in for the IDE platform: a panel laying out its children in a row.
package com.intellij.ui.components.panels;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class HorizontalBox extends JPanel {
  public HorizontalBox() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
  }
}
