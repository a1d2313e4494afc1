// Stand-in for the IDE platform: the display names of code style options and groups.
package com.intellij.psi.codeStyle;

public class CodeStyleSettingsCustomizableOptions {
  private static final CodeStyleSettingsCustomizableOptions INSTANCE = new CodeStyleSettingsCustomizableOptions();

  public final String WRAPPING_IF_STATEMENT = "'if()' statement";

  public static CodeStyleSettingsCustomizableOptions getInstance() {
    return INSTANCE;
  }
}
