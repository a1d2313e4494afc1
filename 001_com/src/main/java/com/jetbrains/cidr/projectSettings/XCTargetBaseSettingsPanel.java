/*
 * Base class for settings cards that show titled groups in a vertical grid. On each target
 * selection the content is rebuilt from scratch: subclasses add (title, panel) pairs through
 * createSettingsGroups, and each group gets a titled border and its own grid row inside a scroll
 * pane. A final filler cell takes the spare height, so the groups stay at the top.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class XCTargetBaseSettingsPanel extends XCTargetSettingsPanel {
  public XCTargetBaseSettingsPanel(@NotNull String name) {
    super(new BorderLayout(), name);
  }

  @Override
  public void onTargetSelected(@Nullable final XCProjectSettingsPanel.TargetItem targetItem) {
    // Earlier content is cleared first, so repeated selections replace the groups instead of
    // stacking them.
    removeAll();

    final ScrollablePanel gridPanel = new ScrollablePanel(new GridBagLayout());
    gridPanel.setOpaque(false);
    gridPanel.setBorder(new EmptyBorder(UIUtil.PANEL_REGULAR_INSETS));

    final JScrollPane scroll = ScrollPaneFactory.createScrollPane(gridPanel);
    scroll.setBorder(null);
    add(scroll);

    final List<Pair<String, JPanel>> pairs = new ArrayList<Pair<String, JPanel>>();
    // With no target item, subclasses are not asked for groups, and the card shows an empty scroll
    // area.
    if (targetItem != null) {
      createSettingsGroups(targetItem, pairs);
    }
    final GridBag gridBag = reateGridBag();
    for (Pair<String, JPanel> pair : pairs) {
      final JPanel panel = pair.second;
      panel.setBorder(IdeBorderFactory.createTitledBorder(pair.first));
      panel.setOpaque(false);
      gridPanel.add(panel, gridBag.nextLine().next());
      // A horizontal box covering the rest of the row takes the spare width, so the group keeps
      // its preferred width at the leading edge.
      gridPanel.add(Box.createHorizontalBox(), gridBag.next().coverLine().weightx(1.0D));
    }
    // The vertical box in its own row has weighty 1.0 and takes the leftover height below the last
    // group.
    gridPanel.add(Box.createVerticalBox(), gridBag.nextLine().fillCell().weighty(1.0D));

  }

  protected abstract void createSettingsGroups(@NotNull XCProjectSettingsPanel.TargetItem targetItem,
                                               @NotNull List<Pair<String, JPanel>> groupsList);

  @NotNull
  protected static GridBag reateGridBag() {
    return new GridBag().setDefaultAnchor(GridBagConstraints.BASELINE_LEADING).setDefaultWeightX(1, 1.0D).
      setDefaultInsets(new Insets(-1, -1, 4, 10));
  }
}
