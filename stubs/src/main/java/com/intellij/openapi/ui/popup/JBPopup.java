// Stand-in for the IDE platform: a popup window. There is no screen here: showing does nothing.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;

public interface JBPopup extends com.intellij.openapi.Disposable {
  default void show(RelativePoint point) { }
  default void showUnderneathOf(Component component) { }
  default void showCenteredInCurrentWindow(com.intellij.openapi.project.Project project) { }
  default void showInBestPositionFor(Editor editor) { }
  default void showInBestPositionFor(DataContext dataContext) { }
  default void cancel() { }
  default void closeOk(java.awt.event.InputEvent e) { }
  /**
   * These two always answer false here, even after showing or disposing, unlike the platform.
   */
  default boolean isVisible() { return false; }
  default boolean isDisposed() { return false; }
  default void setRequestFocus(boolean requestFocus) { }
  @Override default void dispose() { }
}
