/*
 * Builds and reads a checkbox list of a project file's targets inside a FormBuilder form.
 * createTargetsSection adds a scroll pane around a CheckBoxList tagged with the TARGETS_LIST
 * client property, fills it through refillTargets, and refills again on each item change of an
 * optional group combo. refillTargets stores each target on its ThreeStateCheckBox under a private
 * key. gatherTargets later finds the tagged list among a container's direct children and collects
 * the targets whose checkbox is in a requested state.
 */
package com.jetbrains.cidr.actions;

import com.intellij.ui.CheckBoxList;
import com.intellij.ui.CheckBoxListListener;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.Function;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.ThreeStateCheckBox;
import com.jetbrains.cidr.xcode.model.PBXAggregateTarget;
import com.jetbrains.cidr.xcode.model.PBXLegacyTarget;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeTargetsFiller {
  /**
   * Public marker put on every target checkbox, set to Boolean.TRUE.
   */
  public static final String TARGET_CHECKBOX = "TARGET_CHECKBOX";
  /**
   * Key under which each checkbox keeps its PBXTarget; both gatherTargets and the already-filled
   * check in refillTargets read it back.
   */
  private static final String TARGET_KEY = "___TARGET___";

  // hidden constructor
  private XcodeTargetsFiller() {}


  // adds a list of target checkboxes to the form
  public static void createTargetsSection(final PBXProjectFile projectFile,
                                          @Nullable XcodeGroupCombo groupCombo,
                                          @NotNull FormBuilder builder,
                                          @Nullable final Function<PBXTarget, ThreeStateCheckBox.State> targetsState,
                                          @Nullable final SelectionListener listener,
                                          boolean selectByDefault) {

    final CheckBoxList checkBoxList = new CheckBoxList();
    checkBoxList.getEmptyText().setText("No suitable targets");
    // gatherTargets compares this property with == Boolean.TRUE, which holds because autoboxing
    // true gives the cached Boolean.TRUE instance.
    checkBoxList.putClientProperty("TARGETS_LIST", true);
    checkBoxList.setBorder(null);

    // gatherTargets depends on the list being the only component in this scroll pane's viewport.
    builder.addLabeledComponent("Targets", new JBScrollPane(checkBoxList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
    if (groupCombo != null) {
      // Every item change refills with the same captured arguments, and refillTargets returns
      // early if the list already holds this project file's targets.
      groupCombo
          .addItemListener(
              new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                  refillTargets(
                      projectFile,
                      checkBoxList,
                      targetsState,
                      listener,
                      selectByDefault);
                }
              }
          );
    }

    // Initial fill; it also fires the listener once when one is given.
    refillTargets(projectFile, checkBoxList, targetsState, listener, selectByDefault);
  }

  // returns the targets whose checkbox is in the given state
  @NotNull
  public static List<PBXTarget> gatherTargets(@NotNull final Container c, @NotNull ThreeStateCheckBox.State state) {
    ArrayList<PBXTarget> targets = new ArrayList<PBXTarget>();

    boolean found = false;
    // Only direct children of c are searched, not nested containers, and the first tagged list
    // found ends the search.
    for (Component comp : c.getComponents()) {
      if (comp instanceof JBScrollPane) {
        JViewport viewPort = ((JBScrollPane)comp).getViewport();
        if (viewPort != null && viewPort.getComponentCount() == 1) {
          Component listComp = viewPort.getComponent(0);
          if (listComp instanceof CheckBoxList && ((CheckBoxList)listComp).getClientProperty("TARGETS_LIST") == Boolean.TRUE) {
            found = true;

            CheckBoxList list = (CheckBoxList)listComp;
            ListModel modelCompetitor = list.getModel();

            for (int i = 0; i < modelCompetitor.getSize(); i++) {
              Object e = modelCompetitor.getElementAt(i);
              // States are matched by identity against the requested ThreeStateCheckBox.State.
              if (e instanceof ThreeStateCheckBox && ((ThreeStateCheckBox) e).getState() == state) {
                JCheckBox checkBox = (JCheckBox) e;
                Object t = checkBox.getClientProperty(TARGET_KEY);
                if (t instanceof PBXTarget) {
                  targets.add((PBXTarget) t);
                }
              }
            }
            break;
          }
        }
      }
    }

    // With assertions disabled, a missing list just yields an empty result.
    assert found : "Targets list was not found!";
    return targets;
  }

  public static void refillTargets(@NotNull PBXProjectFile projectFile,
                                   @NotNull final CheckBoxList list,
                                   @Nullable final Function<PBXTarget, ThreeStateCheckBox.State> state,
                                   @Nullable final SelectionListener listener,
                                   boolean selectByDefault) {
    final List<PBXTarget> targets = projectFile.getTargets(null);

    ListModel listModel = list.getModel();
    // Only the first checkbox is inspected; if its target belongs to projectFile, the current
    // check states are left untouched.
    if (listModel.getSize() > 0) {
      final Object value = ((JCheckBox) listModel.getElementAt(0)).getClientProperty(TARGET_KEY);
      if (value instanceof PBXTarget && ((PBXTarget) value).getFile() == projectFile) {
        // targets for projectFile were already filled in
        return;
      }
    }

    list.removeAll();

    DefaultListModel model = new DefaultListModel();
    boolean anySelected = false;
    for (PBXTarget t : targets) {
      // Aggregate and legacy targets are never offered.
      if (t instanceof PBXAggregateTarget || t instanceof PBXLegacyTarget) {
        continue;
      }

      ThreeStateCheckBox checkBox = new ThreeStateCheckBox(t.getName());
      checkBox.putClientProperty(TARGET_CHECKBOX, Boolean.TRUE);
      checkBox.putClientProperty(TARGET_KEY, t);
      // Without a state function every box starts unchecked.
      checkBox.setState(state != null ? state.fun(t) : ThreeStateCheckBox.State.NOT_SELECTED);

      if (checkBox.isSelected()) {
        anySelected = true;
      }
      model.addElement(checkBox);
    }

    // For example, with three targets all NOT_SELECTED and selectByDefault true, the first target
    // ends up checked; an empty list stays empty.
    if (!anySelected && model.size() > 0 && selectByDefault) {
      ((JCheckBox) model.getElementAt(0)).setSelected(true);
    }

    list.setModel(model);

    if (listener != null) {
      // Each rebuild installs a listener that forwards every checkbox toggle.
      list.setCheckBoxListListener(new CheckBoxListListener() {
        @Override
        public void checkBoxSelectionChanged(int i, boolean b) {
          listener.selectionChanged();
        }
      });
      // Fired once after the rebuild so the caller sees the initial selection.
      listener.selectionChanged();
    }
  }

  /**
   * Callback with no arguments; callers read the current state back through gatherTargets.
   */
  public static interface SelectionListener {
    void selectionChanged();
  }
}
