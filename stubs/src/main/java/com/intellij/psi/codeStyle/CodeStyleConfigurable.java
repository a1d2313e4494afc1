// Stand-in for the IDE platform: a code style settings page bound to settings (reset from / apply to them).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.options.Configurable;

public interface CodeStyleConfigurable extends Configurable {
  void reset(CodeStyleSettings settings);

  void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException;
}
