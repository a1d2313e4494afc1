// Stand-in for the IDE platform: focus requests. No screen here: focus settles at once and a request goes to the component.
package com.intellij.openapi.wm;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();

  public static IdeFocusManager getGlobalInstance() {
    return ourInstance;
  }

  public static IdeFocusManager findInstanceByComponent(Component component) {
    return ourInstance;
  }

  public void doWhenFocusSettlesDown(Runnable runnable) {
    runnable.run();
  }

  public void requestFocus(Component component, boolean forced) {
    component.requestFocus();
  }
}
