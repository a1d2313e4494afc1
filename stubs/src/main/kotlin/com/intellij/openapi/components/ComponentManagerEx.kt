// Stand-in for the IDE platform: a component manager that can hand out a service from a coroutine.
package com.intellij.openapi.components

interface ComponentManagerEx {
  suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T
}
