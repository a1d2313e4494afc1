// Stand-in for the IDE platform: only what this program calls.
package com.intellij.ui.content;

public interface ContentManager {
  void setSelectedContent(Content content);

  Content getSelectedContent();
}
