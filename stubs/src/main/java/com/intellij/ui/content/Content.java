// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface Content extends com.intellij.openapi.Disposable {
  ContentManager getManager();

  default javax.swing.JComponent getComponent() {
    return null;
  }

  @Override
  default void dispose() {
  }
}
