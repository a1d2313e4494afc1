/*
 * Shows the build settings of the selected target in a grouped, sorted two-column property table
 * inside a borderless scroll pane. Selecting a target wraps its configuration list in one
 * XCBuildSettingsModel and hands it to the table, and clearing the selection empties the table.
 * Edits and restores of defaults run at once, with success or failure reported by whether they
 * threw. No validation errors are ever reported.
 */
package com.jetbrains.cidr.projectSettings;

import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.designer.model.ErrorInfo;
import com.intellij.designer.model.PropertiesContainer;
import com.intellij.designer.propertyTable.PropertyTable;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ThrowableRunnable;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class XCTargetBuildSettingsPanel extends XCTargetSettingsPanel {
  private final PropertyTable propertyTable;
  /**
   * Puts the "User-Defined Settings" group after every other group and orders the rest
   * case-insensitively, e.g. compare("Linking", "User-Defined Settings") returns -1, so Linking
   * comes first.
   */
  private static final Comparator<String> settingsComparator = new Comparator<String>() {
    @Override
    public int compare(String o1, String o2) {
      if (Comparing.equal(o1, "User-Defined Settings")) return 1;
      if (Comparing.equal(o2, "User-Defined Settings")) return -1;
      return StringUtil.compare(o1, o2, true);
    }
  };

  public XCTargetBuildSettingsPanel(@NotNull final Project project) {
    super(new BorderLayout(), "Build Settings");
    propertyTable = new PropertyTable() {
      // Runs the edit directly; any Exception is swallowed and turned into false, so a failing
      // edit reports failure to the table instead of propagating.
      @Override
      protected boolean doSetValue(ThrowableRunnable<Exception> runnable) {
        try {
          runnable.run();
          return true;
        }
        catch (Exception e) {
          return false;
        }
      }

      // Same as doSetValue: a restore that throws yields false rather than an exception.
      @Override
      protected boolean doRestoreDefault(ThrowableRunnable<Exception> runnable) {
        try {
          runnable.run();
          return true;
        }
        catch (Exception e) {
          return false;
        }
      }

      // Always empty, so the table never marks a property as erroneous.
      @Override
      protected List<ErrorInfo> getErrors(@NotNull PropertiesContainer container) {
        return Collections.emptyList();
      }

      // Highlight colours come from the project's severity registrar, so error styling follows the
      // editor's severity settings.
      @NotNull
      @Override
      protected TextAttributesKey getErrorAttributes(@NotNull HighlightSeverity severity) {
        return SeverityRegistrar.getSeverityRegistrar(project).getHighlightInfoTypeBySeverity(severity).getAttributesKey();
      }

      @NotNull
      @Override
      protected Comparator<String> getGroupComparator() {
        return settingsComparator;
      }
    };
    propertyTable.setStriped(true);
    propertyTable.setSorted(true);
    propertyTable.setShowGroups(true);
    propertyTable.setShowColumns(true);
    propertyTable.setColumnNames("Setting", "Value");
    // Shown when onTargetSelected receives null and the table is given an empty container list.
    propertyTable.getEmptyText().setText("No target selected");

    JBScrollPane scrollPane = new JBScrollPane(propertyTable);
    scrollPane.setBorder(null);
    add(scrollPane);
  }

  /**
   * A null item clears the table; otherwise a fresh model is built on each selection, so no model
   * state carries over between targets.
   */
  @Override
  public void onTargetSelected(@Nullable XCProjectSettingsPanel.TargetItem targetItem) {
    List<PropertiesContainer> properties = targetItem == null ? Collections.<PropertiesContainer>emptyList()
                                                              : Collections.<PropertiesContainer>singletonList(
                                                                new XCBuildSettingsModel(this, targetItem.configurationList));
    propertyTable.update(properties, null);
  }

  @NotNull
  @Override
  public JComponent getPreferredFocusedComponent() {
    return propertyTable;
  }
}
