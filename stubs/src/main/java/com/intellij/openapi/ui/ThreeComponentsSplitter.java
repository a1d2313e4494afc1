// Stand-in for the IDE platform: a panel split into a first, an inner and a last component (laid out in a row or a
// column; no dragging here).
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ThreeComponentsSplitter extends JPanel implements Disposable {
  private final boolean myVertical;
  private JComponent myFirst;
  private JComponent myInner;

  public ThreeComponentsSplitter(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  public void setFirstComponent(JComponent component) {
    if (myFirst != null) remove(myFirst);
    myFirst = component;
    if (component != null) add(component, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
  }

  public void setInnerComponent(JComponent component) {
    if (myInner != null) remove(myInner);
    myInner = component;
    if (component != null) add(component, BorderLayout.CENTER);
  }

  public void setShowDividerControls(boolean showDividerControls) { }

  public void setDividerWidth(int width) { }

  public void setDividerMouseZoneSize(int size) { }

  public void setFirstSize(int size) { }

  @Override
  public void dispose() { }
}
