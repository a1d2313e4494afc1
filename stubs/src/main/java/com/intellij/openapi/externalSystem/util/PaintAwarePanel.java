// Stand-in for the IDE platform: the panel an external system's settings controls are laid out in.
package com.intellij.openapi.externalSystem.util;

import javax.swing.JPanel;
import java.awt.GridBagLayout;

public class PaintAwarePanel extends JPanel {
  public PaintAwarePanel() {
    super(new GridBagLayout());
  }
}
