// Stand-in for the IDE platform: services of the application or of a project, created on first request.
package com.intellij.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManagerImpl(private val serviceEp: String) : UserDataHolderBase(), ComponentManager {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val disposables = ArrayList<Disposable>()
  @Volatile private var disposed = false

  /** Arguments a service constructor may ask for. */
  protected abstract fun constructorArguments(): Array<Any>

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(serviceClass: Class<T>): T {
    services[serviceClass]?.let { return it as T }
    synchronized(this) {
      services[serviceClass]?.let { return it as T }
      val bean = PluginRegistry.beans(serviceEp).firstOrNull {
        (it["serviceInterface"] ?: it["serviceImplementation"]) == serviceClass.name
      }
      val implName = bean?.get("serviceImplementation")
                     ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
                     ?: return null as T
      val service = PluginRegistry.createInstance(implName, null, *constructorArguments())
      services[serviceClass] = service
      if (service is Disposable) disposables.add(service)
      return service as T
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = services[serviceClass] as T?

  override fun isDisposed(): Boolean = disposed

  override fun dispose() {
    disposed = true
    disposables.reversed().forEach { it.dispose() }
    disposables.clear()
    services.clear()
  }
}
