// Stand-in for the IDE platform: the owner of services (the application or a project). A Java interface, so that
// Kotlin callers may write both `owner.isDisposed` and `owner.isDisposed()`, as with the platform's own.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  <T> T getServiceIfCreated(Class<T> serviceClass);

  boolean isDisposed();

  /** The owner's message bus. */
  default MessageBus getMessageBus() {
    return MessageBus.forOwner(this);
  }
}
