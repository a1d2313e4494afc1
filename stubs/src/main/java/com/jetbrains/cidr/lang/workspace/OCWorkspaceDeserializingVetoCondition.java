// Stand-in for the C-family engine: decides whether stored workspace data of a client is thrown away on load.
package com.jetbrains.cidr.lang.workspace;

public interface OCWorkspaceDeserializingVetoCondition {
  boolean shouldDiscard(String key, int clientVersion);
}
