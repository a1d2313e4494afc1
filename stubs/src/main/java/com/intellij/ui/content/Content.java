// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface Content extends com.intellij.openapi.Disposable {
  ContentManager getManager();

  default javax.swing.JComponent getComponent() {
    return null;
  }

  String getDisplayName();

  /** Whether the tab is still in its tool window. */
  default boolean isValid() {
    return getManager() != null;
  }

  default boolean isSelected() {
    return getManager() != null && getManager().getSelectedContent() == this;
  }

  @Override
  default void dispose() {
  }
}
