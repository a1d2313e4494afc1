// Stand-in for the IDE platform: told when a project is closing or closed.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

public interface ProjectCloseListener {
  Topic<ProjectCloseListener> TOPIC = Topic.create("Project close", ProjectCloseListener.class);

  default void projectClosing(Project project) {
  }

  default void projectClosed(Project project) {
  }
}
