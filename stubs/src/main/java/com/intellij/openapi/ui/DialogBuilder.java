// Stand-in for the IDE platform: builds a simple dialog around a panel (no screen here: closes with CANCEL).
package com.intellij.openapi.ui;

import java.awt.Component;
import javax.swing.JComponent;

/**
 * Unlike the platform's builder, this one ignores the parent, the project and the focus component,
 * and nothing is shown unless a host user answers the dialog.
 */
public class DialogBuilder {
  private final DialogWrapper dialog;
  private JComponent centerPanel;

  public DialogBuilder(Component parent) {
    dialog = new DialogWrapper(parent, true) {
      @Override
      protected JComponent createCenterPanel() {
        return centerPanel;
      }
    };
  }

  public DialogBuilder(com.intellij.openapi.project.Project project) {
    this((Component)null);
  }

  public DialogBuilder() {
    this((Component)null);
  }

  public DialogBuilder setTitle(String title) { dialog.setTitle(title); return this; }
  public DialogBuilder title(String title) { return setTitle(title); }
  public void setCenterPanel(JComponent panel) { centerPanel = panel; }
  public DialogBuilder centerPanel(JComponent panel) { centerPanel = panel; return this; }
  public void setPreferredFocusComponent(JComponent component) { }
  public DialogWrapper getDialogWrapper() { return dialog; }
  public int show() { dialog.show(); return dialog.getExitCode(); }
  public boolean showAndGet() { return dialog.showAndGet(); }
  public boolean showModal(boolean modal) { return dialog.showAndGet(); }
}
