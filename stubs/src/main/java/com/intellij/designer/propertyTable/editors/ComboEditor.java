// Stand-in for the IDE platform's UI designer: a property editor that is a combo box; choosing an item commits.
package com.intellij.designer.propertyTable.editors;

import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.openapi.ui.ComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ComboEditor extends PropertyEditor {
  protected final ComboBox myCombo = new ComboBox();

  public ComboEditor() {
    myCombo.addActionListener(createComboListeners());
  }

  protected ComboEditorListener createComboListeners() {
    return new ComboEditorListener(this);
  }

  /** Listens for an item chosen in the combo box. */
  protected static class ComboEditorListener implements ActionListener {
    private final PropertyEditor myEditor;

    public ComboEditorListener(PropertyEditor editor) {
      myEditor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if ("comboBoxChanged".equals(e.getActionCommand()) || "comboBoxEdited".equals(e.getActionCommand())) onValueChosen();
    }

    protected void onValueChosen() {
      ((ComboEditor)myEditor).fireValueCommitted(true, false);
    }
  }
}
