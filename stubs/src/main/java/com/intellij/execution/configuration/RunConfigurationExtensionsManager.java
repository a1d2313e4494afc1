// Stand-in for the IDE platform: hands a run configuration's events to the applicable extensions of one extension point.
package com.intellij.execution.configuration;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import org.jdom.Element;

/**
 * Each method walks the extension point's extensions in order and calls only those applicable to
 * the configuration. attachExtensionsToProcess also needs isEnabledFor, appendEditors skips null
 * editors, and the first exception from validateConfiguration stops the remaining extensions.
 */
public class RunConfigurationExtensionsManager<U extends RunConfigurationBase<?>, T extends RunConfigurationExtensionBase<U>> {
  private final ExtensionPointName<T> myExtensionPoint;

  public RunConfigurationExtensionsManager(ExtensionPointName<T> extensionPoint) {
    myExtensionPoint = extensionPoint;
  }

  protected ExtensionPointName<T> getExtensionPoint() {
    return myExtensionPoint;
  }

  public void readExternal(U configuration, Element parentNode) {
    for (T each : myExtensionPoint.getExtensionList()) if (each.isApplicableFor(configuration)) each.readExternal(configuration, parentNode);
  }

  public void writeExternal(U configuration, Element parentNode) {
    for (T each : myExtensionPoint.getExtensionList()) if (each.isApplicableFor(configuration)) each.writeExternal(configuration, parentNode);
  }

  public <V extends U> void appendEditors(U configuration, SettingsEditorGroup<V> group) {
    for (T each : myExtensionPoint.getExtensionList()) {
      if (!each.isApplicableFor(configuration)) continue;
      @SuppressWarnings("unchecked") SettingsEditor<V> editor = (SettingsEditor<V>)each.createEditor((V)configuration);
      if (editor != null) group.addEditor(each.getEditorTitle(), editor);
    }
  }

  public void validateConfiguration(U configuration, boolean isExecution) throws Exception {
    for (T each : myExtensionPoint.getExtensionList()) if (each.isApplicableFor(configuration)) each.validateConfiguration(configuration, isExecution);
  }

  public void extendTemplateConfiguration(U configuration) {
    for (T each : myExtensionPoint.getExtensionList()) if (each.isApplicableFor(configuration)) each.extendTemplateConfiguration(configuration);
  }

  public void attachExtensionsToProcess(U configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    for (T each : myExtensionPoint.getExtensionList()) {
      if (each.isApplicableFor(configuration) && each.isEnabledFor(configuration, runnerSettings)) {
        each.attachToProcess(configuration, handler, runnerSettings);
      }
    }
  }
}
