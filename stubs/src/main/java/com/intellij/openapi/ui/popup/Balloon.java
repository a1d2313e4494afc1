// Stand-in for the IDE platform: a balloon hint. There is no screen here: showing does nothing.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon extends com.intellij.openapi.Disposable {
  enum Position { below, above, atLeft, atRight }

  default void show(RelativePoint target, Position preferredPosition) { }
  default void hide() { }
  @Override default void dispose() { }
}
