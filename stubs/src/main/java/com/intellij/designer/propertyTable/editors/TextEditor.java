// Stand-in for the IDE platform's UI designer: a property editor that is a text field (the value's text; Enter commits).
package com.intellij.designer.propertyTable.editors;

import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.model.PropertyContext;
import com.intellij.designer.propertyTable.InplaceContext;
import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.ui.components.JBTextField;

import javax.swing.JComponent;

public class TextEditor extends PropertyEditor {
  protected final JBTextField myTextField = new JBTextField();

  public TextEditor() {
    myTextField.addActionListener(e -> fireValueCommitted(true, false));
  }

  @Override
  public JComponent getComponent(PropertiesContainer container, PropertyContext context, Object value, InplaceContext inplaceContext) {
    if (inplaceContext != null && inplaceContext.getText() != null) myTextField.setText(inplaceContext.getText());
    else setEditorValue(container, value);
    return myTextField;
  }

  protected void setEditorValue(PropertiesContainer container, Object value) {
    myTextField.setText(value == null ? "" : value.toString());
  }

  @Override
  public Object getValue() throws Exception {
    return myTextField.getText();
  }

  /**
   * This stub does nothing here, unlike the platform's text editor, which refreshes the text
   * field's look and feel.
   */
  @Override
  public void updateUI() {
  }
}
