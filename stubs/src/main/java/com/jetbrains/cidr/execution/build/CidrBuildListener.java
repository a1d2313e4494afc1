// Stand-in for the C-family engine: hears builds start and finish (message-bus topic).
package com.jetbrains.cidr.execution.build;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface CidrBuildListener {
  Topic<CidrBuildListener> TOPIC = Topic.create("CidrBuildListener", CidrBuildListener.class);

  default void afterFinished(@NotNull CidrBuildEvent buildEvent, @NotNull CidrBuildResult result) {
  }
}
