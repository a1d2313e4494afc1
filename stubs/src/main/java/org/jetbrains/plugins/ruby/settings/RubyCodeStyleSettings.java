// Stand-in for the Ruby plug-in: Ruby's own code style settings (none are read here).
package org.jetbrains.plugins.ruby.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class RubyCodeStyleSettings extends CustomCodeStyleSettings {
  public RubyCodeStyleSettings(CodeStyleSettings container) {
    super("RubyCodeStyleSettings", container);
  }
}
