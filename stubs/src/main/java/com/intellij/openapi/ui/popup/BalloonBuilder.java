// Stand-in for the IDE platform: builds a balloon hint.
package com.intellij.openapi.ui.popup;

public class BalloonBuilder {
  /**
   * Settings are ignored here, unlike the platform, which applies them.
   */
  public BalloonBuilder setHideOnClickOutside(boolean b) { return this; }
  public BalloonBuilder setBlockClicksThroughBalloon(boolean b) { return this; }
  public BalloonBuilder setCloseButtonEnabled(boolean b) { return this; }
  public BalloonBuilder setDisposable(com.intellij.openapi.Disposable d) { return this; }
  public BalloonBuilder setTitle(String title) { return this; }
  public BalloonBuilder setClickHandler(java.awt.event.ActionListener listener, boolean closeOnClick) { return this; }
  public BalloonBuilder setHideOnKeyOutside(boolean b) { return this; }
  public Balloon createBalloon() { return new Balloon() {}; }
}
