// Stand-in for the IDE platform: one subscriber's connection to a message bus.
package com.intellij.util.messages;

public interface MessageBusConnection extends com.intellij.openapi.Disposable {
  <L> void subscribe(Topic<L> topic, L handler);
  void disconnect();

  @Override
  default void dispose() {
    disconnect();
  }

  /** Messages are delivered at once here: nothing is pending. */
  default void deliverImmediately() {
  }
}
