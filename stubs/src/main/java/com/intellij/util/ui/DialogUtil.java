// Stand-in for the IDE platform: a button's mnemonic from the character after the marker in its text ("&Show" -> S).
package com.intellij.util.ui;

import javax.swing.AbstractButton;

public final class DialogUtil {
  private DialogUtil() {
  }

  public static void registerMnemonic(AbstractButton button, char mnemonicChar) {
    String text = button.getText();
    if (text == null) return;
    int index = text.indexOf(mnemonicChar);
    if (index < 0 || index + 1 >= text.length()) return;
    button.setText(text.substring(0, index) + text.substring(index + 1));
    button.setMnemonic(Character.toUpperCase(text.charAt(index + 1)));
    button.setDisplayedMnemonicIndex(index);
  }
}
