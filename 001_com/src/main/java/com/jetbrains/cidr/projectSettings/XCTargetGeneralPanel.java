/*
 * Fills the General tab with a single group, Configurations. It holds one label per build
 * configuration of the selected target item's configuration list, in list order.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.util.Pair;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/** The General tab of the shared settings: the project's configurations. */
class XCTargetGeneralPanel extends XCTargetBaseSettingsPanel {
  XCTargetGeneralPanel() {
    super("General");
  }

  @Override
  protected void createSettingsGroups(@NotNull XCProjectSettingsPanel.TargetItem targetItem,
                                      @NotNull List<Pair<String, JPanel>> groupsList) {
    JPanel configurations = new JPanel(new java.awt.GridBagLayout());
    // Each label starts a new grid-bag line, so the configuration names stack in one column.
    com.intellij.util.ui.GridBag gridBag = reateGridBag();
    for (XCBuildConfiguration configuration : targetItem.configurationList.getConfigurations()) {
      configurations.add(new JLabel(configuration.getName()), gridBag.nextLine().next());
    }
    groupsList.add(Pair.create("Configurations", configurations));
  }
}
