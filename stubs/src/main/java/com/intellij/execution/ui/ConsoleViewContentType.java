// Stand-in for the IDE platform: the kind of text printed into a console (its output, errors, the IDE's own messages).
package com.intellij.execution.ui;

public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");

  /** The color scheme's keys of a console's text and background. */
  public static final com.intellij.openapi.editor.colors.TextAttributesKey NORMAL_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_NORMAL_OUTPUT");
  public static final com.intellij.openapi.editor.colors.TextAttributesKey ERROR_OUTPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_ERROR_OUTPUT");
  public static final com.intellij.openapi.editor.colors.TextAttributesKey USER_INPUT_KEY =
    com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey("CONSOLE_USER_INPUT");
  public static final com.intellij.openapi.editor.colors.ColorKey CONSOLE_BACKGROUND_KEY =
    com.intellij.openapi.editor.colors.ColorKey.createColorKey("CONSOLE_BACKGROUND_KEY");

  private final String myName;

  private ConsoleViewContentType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
