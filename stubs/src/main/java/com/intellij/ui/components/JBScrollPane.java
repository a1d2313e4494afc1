// Stand-in for the IDE platform: a scroll pane (a plain Swing scroll pane).
package com.intellij.ui.components;

import java.awt.Component;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class JBScrollPane extends JScrollPane {
  public JBScrollPane() {
  }

  public JBScrollPane(Component view) {
    super(view);
  }

  public JBScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }

  public static JScrollPane findScrollPane(Component c) {
    return c == null ? null : (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
  }
}
