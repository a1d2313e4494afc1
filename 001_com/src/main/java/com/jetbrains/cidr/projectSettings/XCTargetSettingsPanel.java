package com.jetbrains.cidr.projectSettings;

import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One tab of the project settings' details: named (the name is the tab's title and card key), filled again for the
 * target row selected.
 */
abstract class XCTargetSettingsPanel extends JPanel {
  XCTargetSettingsPanel(@NotNull LayoutManager layout, @NotNull String name) {
    super(layout);
    setName(name);
  }

  public abstract void onTargetSelected(@Nullable XCProjectSettingsPanel.TargetItem targetItem);

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }
}
