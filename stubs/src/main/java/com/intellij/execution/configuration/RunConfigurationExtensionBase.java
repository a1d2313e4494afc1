// Stand-in for the IDE platform: an extension of run configurations of one kind (settings, validation, process hooks).
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.options.SettingsEditor;
import org.jdom.Element;

/**
 * Only the two checks are abstract. Every hook does nothing, and createEditor and getEditorTitle
 * give null unless overridden.
 */
public abstract class RunConfigurationExtensionBase<T extends RunConfigurationBase<?>> {
  public abstract boolean isApplicableFor(T configuration);

  public abstract boolean isEnabledFor(T applicableConfiguration, RunnerSettings runnerSettings);

  protected void readExternal(T runConfiguration, Element element) {
  }

  protected void writeExternal(T runConfiguration, Element element) {
  }

  protected void validateConfiguration(T configuration, boolean isExecution) throws Exception {
  }

  protected void extendTemplateConfiguration(T configuration) {
  }

  protected <P extends T> SettingsEditor<P> createEditor(P configuration) {
    return null;
  }

  protected String getEditorTitle() {
    return null;
  }

  protected void attachToProcess(T configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
  }
}
