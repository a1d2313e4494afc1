// Stand-in for the C-family engine: the C-family code style options the program reads.
package com.jetbrains.cidr.lang.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class OCCodeStyleSettings extends CustomCodeStyleSettings {
  /** Whether new instance variables go into the @implementation (else the @interface). */
  public boolean PUT_IVARS_TO_IMPLEMENTATION = true;

  public OCCodeStyleSettings(CodeStyleSettings container) {
    super("ObjectiveC-extensions", container);
  }
}
