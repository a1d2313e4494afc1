/*
 * Adds one checkbox to the run configurations settings UI. The checkbox is bound to the
 * stop-automatically flag of the shared settings service: reset copies the flag into the checkbox,
 * and apply copies it back.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.configurations.RunConfigurationsSettings;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.jetbrains.cidr.AppCodeBundle;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class AppCodeRunConfigurationsSettingsProvider implements RunConfigurationsSettings {
  @Override
  @NotNull
  public UnnamedConfigurable createConfigurable() {
    return new MyConfigurable(AppCodeRunConfigurationsSettings.getInstance());
  }

  private static class MyConfigurable implements UnnamedConfigurable {
    private final @NotNull AppCodeRunConfigurationsSettings settings;
    /**
     * Created only in createComponent. isModified, apply and reset all dereference it, so
     * createComponent must run before them.
     */
    private JCheckBox stopExistingCheckBox;

    public MyConfigurable(@NotNull AppCodeRunConfigurationsSettings settings) {
      this.settings = settings;
    }

    @Override
    public JComponent createComponent() {
      final JPanel panel = new JPanel(new BorderLayout());
      panel.add(stopExistingCheckBox = new JCheckBox(AppCodeBundle.message("run.simulatorAlreadyRunning.stopExisting.checkbox")));
      return panel;
    }

    @Override
    public boolean isModified() {
      // Reports a change whenever the checkbox state differs from the stored flag.
      return stopExistingCheckBox.isSelected() != settings.STOP_RUNNING_SESSION_AUTOMATICALLY;
    }

    @Override
    public void apply() throws ConfigurationException {
      // Writes straight into the shared service instance, which is the object its getState hands
      // out for saving.
      settings.STOP_RUNNING_SESSION_AUTOMATICALLY = stopExistingCheckBox.isSelected();
    }

    @Override
    public void reset() {
      stopExistingCheckBox.setSelected(settings.STOP_RUNNING_SESSION_AUTOMATICALLY);
    }

    @Override
    public void disposeUIResources() {
    }
  }
}
