/*
 * Reuses the inherited welcome-screen action, passing a fixed string to its constructor.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.wm.impl.welcomeScreen.JetBrainsTvAction;

public class AppCodeTvAction extends JetBrainsTvAction {
  public AppCodeTvAction() {
    super("appcode");
  }
}
