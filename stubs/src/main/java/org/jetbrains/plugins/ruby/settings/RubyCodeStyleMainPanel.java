// Stand-in for the Ruby plug-in: the panel of Ruby's code style page (plain).
package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class RubyCodeStyleMainPanel extends CodeStyleAbstractPanel {
  public RubyCodeStyleMainPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(currentSettings, settings);
  }
}
