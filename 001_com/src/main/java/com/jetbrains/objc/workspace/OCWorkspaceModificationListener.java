/*
 * Callback interface for six kinds of workspace change, delivered through a message bus topic.
 */
package com.jetbrains.objc.workspace;

import com.intellij.util.messages.Topic;

public interface OCWorkspaceModificationListener {
  /**
   * Listeners subscribe and publishers broadcast here.
   */
  Topic<OCWorkspaceModificationListener> TOPIC = Topic.create("Workspace modifications", OCWorkspaceModificationListener.class);

  void projectsChanged();

  void referencesChanged();

  void buildFilesChanged();

  void buildSettingsChanged();

  void activeBuildConfigurationChanged();

  void buildArtifactsChanged();
}
