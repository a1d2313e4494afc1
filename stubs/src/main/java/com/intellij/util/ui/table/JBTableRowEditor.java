// Stand-in for the IDE platform: the editor panel of one list-table row.
package com.intellij.util.ui.table;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public abstract class JBTableRowEditor extends JPanel {
  public abstract void prepareEditor(JTable table, int row);

  public abstract JBTableRow getValue();

  public abstract JComponent getPreferredFocusedComponent();

  public abstract JComponent[] getFocusableComponents();

  public static JPanel createLabeledPanel(String labelText, JComponent component) {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel(labelText);
    label.setLabelFor(component);
    panel.add(label, BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);
    return panel;
  }
}
