// Stand-in for the IDE platform: one subscriber's connection to a message bus.
package com.intellij.util.messages;

public interface MessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);
  void disconnect();
}
