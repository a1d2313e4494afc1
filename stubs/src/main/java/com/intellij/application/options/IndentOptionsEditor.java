// Stand-in for the IDE platform: the indent options part of a code style page.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public class IndentOptionsEditor {
  public IndentOptionsEditor() {
  }

  protected void addComponents() {
  }

  public boolean isModified(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
    return false;
  }

  public void apply(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
  }

  public void reset(CodeStyleSettings settings, CommonCodeStyleSettings.IndentOptions options) {
  }

  public void setEnabled(boolean enabled) {
  }
}
