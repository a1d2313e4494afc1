// Stand-in for the C-family engine: hears a workspace come up and go down (message-bus topic).
package com.jetbrains.cidr.project.workspace;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface CidrWorkspaceListener {
  Topic<CidrWorkspaceListener> TOPIC = Topic.create("CidrWorkspaceListener", CidrWorkspaceListener.class);

  default void initialized(@NotNull CidrWorkspace workspace) {
  }

  default void shutdown(@NotNull CidrWorkspace workspace) {
  }
}
