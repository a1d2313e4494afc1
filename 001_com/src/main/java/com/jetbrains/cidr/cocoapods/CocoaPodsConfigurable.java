/*
 * Shows the Ruby SDK used for CocoaPods as a settings page backed by a CocoaPodsSettings instance.
 * createComponent creates the panel lazily. isModified, apply and reset then compare, copy and
 * reload the panel's selected SDK against the stored one. Each of them does nothing until a panel
 * exists. disposeUIResources disposes the panel and clears the field, so a later createComponent
 * builds a fresh one.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.cidr.AppCodeBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CocoaPodsConfigurable implements Configurable {
  @NotNull
  private final CocoaPodsSettings mySettings;
  private CocoaPodsSettingsPanel settingsPanel;

  public CocoaPodsConfigurable(@NotNull CocoaPodsSettings settings) {
    mySettings = settings;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return AppCodeBundle.message("cocoapods.configurable.name");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "CocoaPodsSettings";
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    // The field stays null until this call, which is why the other methods check it first.
    settingsPanel = new CocoaPodsSettingsPanel();
    return settingsPanel.getRoot();
  }

  @Override
  public boolean isModified() {
    // Comparing.equal treats two nulls as equal, so having no SDK in both the panel and the
    // settings counts as unmodified.
    return settingsPanel != null && !Comparing.equal(settingsPanel.getSelectedSdk(), mySettings.getGemSdk());
  }

  @Override
  public void apply() throws ConfigurationException {
    if (settingsPanel != null) {
      mySettings.setGemSdk(settingsPanel.getSelectedSdk());
    }
  }

  @Override
  public void reset() {
    if (settingsPanel != null) {
      settingsPanel.selectSdk(mySettings.getGemSdk());
    }
  }

  @Override
  public void disposeUIResources() {
    if (settingsPanel != null) {
      Disposer.dispose(settingsPanel);
      settingsPanel = null;
    }
  }
}
