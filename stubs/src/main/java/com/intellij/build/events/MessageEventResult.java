// Stand-in for the IDE platform: a result that is a message of some kind (e.g. ended with warnings).
package com.intellij.build.events;

public interface MessageEventResult extends EventResult {
  MessageEvent.Kind getKind();
}
