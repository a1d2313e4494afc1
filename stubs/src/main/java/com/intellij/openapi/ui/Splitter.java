// Stand-in for the IDE platform: a panel split in two (first and second component side by side or one over the other).
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class Splitter extends JPanel {
  private final boolean myVertical;
  private float myProportion = 0.5f;
  private JComponent myFirst;
  private JComponent mySecond;

  public Splitter(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  public void setProportion(float proportion) { myProportion = proportion; }

  public void setFirstComponent(JComponent component) {
    if (myFirst != null) remove(myFirst);
    myFirst = component;
    if (component != null) add(component, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
  }

  public void setSecondComponent(JComponent component) {
    if (mySecond != null) remove(mySecond);
    mySecond = component;
    if (component != null) add(component, BorderLayout.CENTER);
  }
}
