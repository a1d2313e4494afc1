// Stand-in for the IDE platform: a panel around a table or list with add/remove/up/down buttons (actions kept, no toolbar).
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class ToolbarDecorator {
  private final JComponent component;
  private AnActionButtonRunnable addAction;
  private AnActionButtonRunnable removeAction;
  private Border panelBorder;
  private final JPanel actionsPanel = new JPanel();

  private ToolbarDecorator(JComponent component) {
    this.component = component;
  }

  public static ToolbarDecorator createDecorator(JComponent table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) { addAction = action; return this; }
  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) { removeAction = action; return this; }
  /**
   * Unlike the platform, the action names, the remove updater and the up/down switches have no
   * effect here.
   */
  public ToolbarDecorator setAddActionName(String name) { return this; }
  public ToolbarDecorator setRemoveActionName(String name) { return this; }
  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) { return this; }
  public JPanel getActionsPanel() { return actionsPanel; }
  public ToolbarDecorator disableAddAction() { addAction = null; return this; }
  public ToolbarDecorator disableRemoveAction() { removeAction = null; return this; }
  public ToolbarDecorator disableUpAction() { return this; }
  public ToolbarDecorator disableDownAction() { return this; }
  public ToolbarDecorator setPanelBorder(Border border) { panelBorder = border; return this; }

  public AnActionButtonRunnable getAddAction() { return addAction; }
  public AnActionButtonRunnable getRemoveAction() { return removeAction; }

  /** The decorator whose panel this is, or null. */
  public static ToolbarDecorator of(JComponent panel) {
    return (ToolbarDecorator)panel.getClientProperty(ToolbarDecorator.class);
  }

  /**
   * Unlike the platform, the panel has no toolbar of buttons, only the scrolled component, and the
   * actions panel is never added to it.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    // the host's user finds the decorator's buttons (add, remove) through the panel
    panel.putClientProperty(ToolbarDecorator.class, this);
    panel.add(new JScrollPane(component), BorderLayout.CENTER);
    if (panelBorder != null) panel.setBorder(panelBorder);
    return panel;
  }
}
