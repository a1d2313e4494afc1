// Stand-in for the IDE platform: a code style settings page built around a panel.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import javax.swing.JComponent;

/**
 * Unlike the platform, which builds the panel in createComponent and, until then, gives false from
 * isModified and does nothing in apply and reset, this stub builds it on first use by any method.
 */
public abstract class CodeStyleAbstractConfigurable implements CodeStyleConfigurable {
  private final CodeStyleSettings settings;
  private final CodeStyleSettings originalSettings;
  private final String displayName;
  private CodeStyleAbstractPanel panel;

  protected CodeStyleAbstractConfigurable(CodeStyleSettings settings, CodeStyleSettings cloneSettings, String displayName) {
    this.settings = settings;
    this.originalSettings = cloneSettings;
    this.displayName = displayName;
  }

  protected abstract CodeStyleAbstractPanel createPanel(CodeStyleSettings settings);

  public CodeStyleSettings getCurrentSettings() { return settings; }
  @Override public String getDisplayName() { return displayName; }

  public CodeStyleAbstractPanel getPanel() {
    if (panel == null) panel = createPanel(originalSettings);
    return panel;
  }

  public JComponent createComponent() { return getPanel().getPanel(); }
  public boolean isModified() { return getPanel().isModified(settings); }
  public void apply() throws com.intellij.openapi.options.ConfigurationException { getPanel().apply(settings); }
  public void reset() { getPanel().reset(settings); }
  @Override public void reset(CodeStyleSettings settings) { getPanel().reset(settings); }
  @Override public void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException { getPanel().apply(settings); }
}
