// Stand-in for the IDE platform: the welcome screen's helpers. The host shows no welcome screen, so nothing is updated.
package com.intellij.openapi.wm.impl.welcomeScreen;

import com.intellij.openapi.actionSystem.AnActionEvent;

public final class NewWelcomeScreen {
  private NewWelcomeScreen() {
  }

  public static void updateNewProjectIconIfWelcomeScreen(AnActionEvent e) {
  }
}
