// Stand-in for the IDE platform: the combo box of template kinds in a New File dialog (text, icon, template name).
package com.intellij.ide.actions;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class TemplateKindCombo extends JComboBox<TemplateKindCombo.Kind> {
  /** One kind: its shown text, icon and template name. */
  public static final class Kind {
    public final String text;
    public final Icon icon;
    public final String templateName;

    Kind(String text, Icon icon, String templateName) {
      this.text = text;
      this.icon = icon;
      this.templateName = templateName;
    }

    @Override
    public String toString() {
      return text;
    }
  }

  public void addItem(String presentableName, Icon icon, String templateName) {
    addItem(new Kind(presentableName, icon, templateName));
  }

  public String getSelectedName() {
    Kind kind = (Kind)getSelectedItem();
    return kind == null ? null : kind.templateName;
  }

  public void setSelectedName(String templateName) {
    for (int i = 0; i < getItemCount(); i++) {
      if (getItemAt(i).templateName.equals(templateName)) setSelectedIndex(i);
    }
  }

  /** Up/Down in the field would move the selection; there are no keys here. */
  public void registerUpDownHint(JComponent component) {
  }
}
