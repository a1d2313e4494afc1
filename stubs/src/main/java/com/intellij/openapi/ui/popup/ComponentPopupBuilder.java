// Stand-in for the IDE platform: builds a popup around a component.
package com.intellij.openapi.ui.popup;

public class ComponentPopupBuilder {
  public ComponentPopupBuilder setTitle(String title) { return this; }
  public ComponentPopupBuilder setMovable(boolean b) { return this; }
  public ComponentPopupBuilder setResizable(boolean b) { return this; }
  public ComponentPopupBuilder setRequestFocus(boolean b) { return this; }
  public ComponentPopupBuilder setFocusable(boolean b) { return this; }
  public ComponentPopupBuilder setCancelOnClickOutside(boolean b) { return this; }
  public ComponentPopupBuilder setCancelKeyEnabled(boolean b) { return this; }
  public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean b) { return this; }
  public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean b) { return this; }
  public ComponentPopupBuilder setCloseButtonEnabled(boolean b) { return this; }
  public JBPopup createPopup() { return new JBPopup() {}; }
}
