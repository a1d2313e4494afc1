// Stand-in for the IDE platform: the owner of services (the application or a project).
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolder

interface ComponentManager : UserDataHolder, Disposable {
  fun <T> getService(serviceClass: Class<T>): T
  fun <T> getServiceIfCreated(serviceClass: Class<T>): T?
  val isDisposed: Boolean

  /** The owner's message bus. */
  val messageBus: com.intellij.util.messages.MessageBus
    get() = com.intellij.util.messages.MessageBus.forOwner(this)
}
