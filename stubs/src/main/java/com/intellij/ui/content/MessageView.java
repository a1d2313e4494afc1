// Stand-in for the IDE platform: the project's Messages tool window and its tabs; the host shows no windows, so it is
// ready at once and holds no tabs.
package com.intellij.ui.content;

import com.intellij.openapi.project.Project;

public final class MessageView {
  private final ContentManager myContentManager = new ContentManager() {
    private Content mySelected;

    @Override
    public void setSelectedContent(Content content) {
      mySelected = content;
    }

    @Override
    public Content getSelectedContent() {
      return mySelected;
    }
  };

  public static MessageView getInstance(Project project) {
    return new MessageView();
  }

  public void runWhenInitialized(Runnable runnable) {
    runnable.run();
  }

  public ContentManager getContentManager() {
    return myContentManager;
  }
}
