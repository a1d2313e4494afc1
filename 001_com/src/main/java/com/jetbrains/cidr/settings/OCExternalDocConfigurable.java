/*
 * Settings page for the external documentation browser choice held in OCExternalDocSettings,
 * edited through an OCExternalDocOptionsPanel. createComponent builds the panel and loads the
 * current settings into it. isModified, apply and reset all read that panel, so createComponent
 * must have run first, with no disposeUIResources call in between.
 */
package com.jetbrains.cidr.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.jetbrains.cidr.documentation.settings.OCExternalDocSettings;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExternalDocConfigurable implements Configurable {
  private OCExternalDocSettings settings;
  private OCExternalDocOptionsPanel optionsPanel;

  public OCExternalDocConfigurable(@NotNull OCExternalDocSettings settings) {
    this.settings = settings;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return "External Documentation";
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "Settings__External_Documentation";
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    optionsPanel = new OCExternalDocOptionsPanel();
    optionsPanel.loadSettings(settings);

    return optionsPanel.getRoot();
  }

  @Override
  public boolean isModified() {
    // Only the browser value is compared, so it is the one setting this page tracks.
    return !settings.getBrowser().equals(optionsPanel.getBrowser());
  }

  @Override
  public void apply() throws ConfigurationException {
    settings.setBrowser(optionsPanel.getBrowser());
  }

  @Override
  public void reset() {
    optionsPanel.loadSettings(settings);
  }

  @Override
  public void disposeUIResources() {
    // Drops the panel; a later createComponent builds a fresh one and reloads settings.
    optionsPanel = null;
  }
}
