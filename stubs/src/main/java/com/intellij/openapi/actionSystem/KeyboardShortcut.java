// Stand-in for the IDE platform: a shortcut of one or two key strokes.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;
  private final KeyStroke mySecondKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    myFirstKeyStroke = firstKeyStroke;
    mySecondKeyStroke = secondKeyStroke;
  }

  public KeyStroke getFirstKeyStroke() {
    return myFirstKeyStroke;
  }

  public KeyStroke getSecondKeyStroke() {
    return mySecondKeyStroke;
  }
}
