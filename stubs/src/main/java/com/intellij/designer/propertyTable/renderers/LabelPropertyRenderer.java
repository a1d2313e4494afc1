// Stand-in for the IDE platform's UI designer: a property renderer that is a label showing the value's text (or a fixed
// text).
package com.intellij.designer.propertyTable.renderers;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.PropertyRenderer;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelPropertyRenderer extends JLabel implements PropertyRenderer {
  private final String myStaticText;

  public LabelPropertyRenderer(String staticText) {
    myStaticText = staticText;
  }

  @Override
  public JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, boolean selected, boolean hasFocus) {
    setText(myStaticText != null ? myStaticText : value == null ? null : value.toString());
    return this;
  }

  @Override
  public void updateUI() {
    super.updateUI();
  }
}
