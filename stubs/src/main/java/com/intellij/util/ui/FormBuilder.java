// Stand-in for the IDE platform: lays out labeled rows of components in a panel (a plain grid-bag layout).
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class FormBuilder {
  private final JPanel panel = new JPanel(new GridBagLayout());
  private int row;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  private GridBagConstraints at(int x, int width, double weightx) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = x;
    c.gridy = row;
    c.gridwidth = width;
    c.weightx = weightx;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(2, 2, 2, 2);
    return c;
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) { return addLabeledComponent(label, component, false); }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component, boolean labelOnTop) {
    if (label != null) {
      panel.add(label, at(0, labelOnTop ? 2 : 1, 0));
      if (labelOnTop) row++;
    }
    panel.add(component, at(label == null || labelOnTop ? 0 : 1, label == null || labelOnTop ? 2 : 1, 1));
    row++;
    return this;
  }

  public FormBuilder addLabeledComponent(String labelText, JComponent component) { return addLabeledComponent(new JLabel(labelText), component, false); }
  public FormBuilder addLabeledComponent(String labelText, JComponent component, boolean labelOnTop) { return addLabeledComponent(new JLabel(labelText), component, labelOnTop); }
  /**
   * The top inset is ignored in this stub; the platform adds it as space above the row.
   */
  public FormBuilder addLabeledComponent(String labelText, JComponent component, int topInset) { return addLabeledComponent(new JLabel(labelText), component, false); }
  public FormBuilder addLabeledComponent(String labelText, JComponent component, int topInset, boolean labelOnTop) { return addLabeledComponent(new JLabel(labelText), component, labelOnTop); }
  public FormBuilder addComponent(JComponent component) { return addLabeledComponent((JComponent)null, component, false); }
  public FormBuilder addComponent(JComponent component, int topInset) { return addComponent(component); }
  public FormBuilder addSeparator() { return addComponent(new JSeparator()); }
  public FormBuilder addSeparator(int topInset) { return addSeparator(); }
  /**
   * These setters do nothing here, while the platform's builder applies the alignment, vertical
   * layout, indent and gap to the form.
   */
  public FormBuilder setAlignLabelOnRight(boolean alignLabelOnRight) { return this; }
  public FormBuilder setVertical(boolean vertical) { return this; }
  public FormBuilder setFormLeftIndent(int indent) { return this; }
  public FormBuilder setHorizontalGap(int gap) { return this; }
  public JPanel getPanel() { return panel; }
}
