// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface ContentManager {
  void setSelectedContent(Content content);

  Content getSelectedContent();

  /** The tab showing the component. */
  Content getContent(javax.swing.JComponent component);

  Content[] getContents();

  boolean removeContent(Content content, boolean dispose);

  void addContent(Content content);

  default void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus, boolean implicit) {
    setSelectedContent(content);
  }

  default boolean isDisposed() {
    return false;
  }

  default void addContentManagerListener(ContentManagerListener listener) {
  }
}
