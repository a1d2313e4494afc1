// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface ContentManager {
  void setSelectedContent(Content content);

  Content getSelectedContent();

  /** The tab showing the component; the host's managers hold no tabs. */
  default Content getContent(javax.swing.JComponent component) {
    return null;
  }

  default boolean removeContent(Content content, boolean dispose) {
    return false;
  }

  default void addContent(Content content) {
  }

  default void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus, boolean implicit) {
    setSelectedContent(content);
  }

  default boolean isDisposed() {
    return false;
  }

  default void addContentManagerListener(ContentManagerListener listener) {
  }
}
