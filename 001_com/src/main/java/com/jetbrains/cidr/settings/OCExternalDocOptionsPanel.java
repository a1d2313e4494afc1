/*
 * A small form with a label and a combo box listing every browser choice that
 * OCExternalDocSettings defines. loadSettings selects the stored choice, getBrowser reads back the
 * user's pick, and getRoot gives the panel to embed in the settings page.
 */
package com.jetbrains.cidr.settings;

import com.jetbrains.cidr.documentation.settings.OCExternalDocSettings;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/** The form of the External Documentation page: where external documentation opens. */
class OCExternalDocOptionsPanel {
  private final JComboBox<OCExternalDocSettings.Browser> myBrowserCombo = new JComboBox<>(OCExternalDocSettings.Browser.values());
  private final JPanel myRoot = new JPanel(new BorderLayout());

  OCExternalDocOptionsPanel() {
    myRoot.add(new JLabel("Open external documentation in:"), BorderLayout.WEST);
    myRoot.add(myBrowserCombo, BorderLayout.CENTER);
  }

  void loadSettings(@NotNull OCExternalDocSettings settings) {
    // Selects the stored browser so the form opens showing the current setting.
    myBrowserCombo.setSelectedItem(settings.getBrowser());
  }

  @NotNull
  JComponent getRoot() {
    return myRoot;
  }

  @NotNull
  OCExternalDocSettings.Browser getBrowser() {
    // The combo holds only Browser values, so the cast holds.
    return (OCExternalDocSettings.Browser)myBrowserCombo.getSelectedItem();
  }
}
