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
  public ComponentPopupBuilder setProject(com.intellij.openapi.project.Project project) { return this; }
  public ComponentPopupBuilder setFocusOwners(java.awt.Component[] focusOwners) { return this; }
  public ComponentPopupBuilder setModalContext(boolean modal) { return this; }
  public ComponentPopupBuilder setMayBeParent(boolean mayBeParent) { return this; }
  private java.util.function.BooleanSupplier myCancelCallback = () -> true;
  /** Asked whether the popup may close when it is cancelled. */
  public ComponentPopupBuilder setCancelCallback(java.util.function.BooleanSupplier callback) { myCancelCallback = callback; return this; }
  /** The popup; there is no screen and nobody to answer it, so once shown it is cancelled. */
  public JBPopup createPopup() {
    java.util.function.BooleanSupplier cancelCallback = myCancelCallback;
    return new JBPopup() {
      @Override public void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) { cancelCallback.getAsBoolean(); }
    };
  }
}
