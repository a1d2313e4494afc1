// Stand-in for the IDE platform: one part of an external system's settings page (fill, reset, validate, apply).
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.options.ConfigurationException;

public interface ExternalSystemSettingsControl<S> {
  void fillUi(PaintAwarePanel canvas, int indentLevel);

  void reset();

  boolean isModified();

  void apply(S settings);

  boolean validate(S settings) throws ConfigurationException;

  void disposeUIResources();

  void showUi(boolean show);
}
