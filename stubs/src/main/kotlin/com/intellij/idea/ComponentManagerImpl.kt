// Stand-in for the IDE platform: services of the application or of a project, created on first request.
package com.intellij.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.PersistentStateComponent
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
      if (service is com.intellij.openapi.components.PersistentStateComponent<*>) loadStoredState(service)
      services[serviceClass] = service
      if (service is Disposable) disposables.add(service)
      // No state is stored between runs here: a persistent component starts without one and is told it is ready.
      if (service is PersistentStateComponent<*>) service.initializeComponent()
      return service as T
    }
  }

  /**
   * A persisted component's state as the platform keeps it: `options/<storage file>` under the config folder, a
   * `<component name="...">` with `<option name="..." value="..."/>` children set onto the state's fields, then loadState;
   * a state that is an element is the stored `<component>` element itself.
   */
  @Suppress("UNCHECKED_CAST")
  private fun loadStoredState(component: com.intellij.openapi.components.PersistentStateComponent<*>) {
    val state = component.javaClass.getAnnotation(com.intellij.openapi.components.State::class.java) ?: return
    val storage = state.storages.firstOrNull()?.let { it.value.ifEmpty { it.file }.removePrefix("\$APP_CONFIG\$/") } ?: return
    val file = java.io.File(com.intellij.openapi.application.PathManager.getConfigPath(), "options/$storage")
    if (!file.isFile) return
    val document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
    val components = document.getElementsByTagName("component")
    val element = (0 until components.length).map { components.item(it) as org.w3c.dom.Element }
      .firstOrNull { it.getAttribute("name") == state.name } ?: return
    val bean: Any = component.getState() ?: return
    if (bean is org.jdom.Element) {
      // a component keeping its state as an element is handed the stored <component> element itself
      val stored = org.jdom.input.SAXBuilder().build(file).rootElement.getDescendants(org.jdom.filter.ElementFilter("component"))
        .asSequence().map { it as org.jdom.Element }.firstOrNull { it.getAttributeValue("name") == state.name } ?: return
      (component as com.intellij.openapi.components.PersistentStateComponent<Any>).loadState(stored.clone() as org.jdom.Element)
      return
    }
    val options = element.getElementsByTagName("option")
    for (i in 0 until options.length) {
      val option = options.item(i) as org.w3c.dom.Element
      val field = generateSequence<Class<*>>(bean.javaClass) { it.superclass }
        .firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == option.getAttribute("name") } } ?: continue
      val text = option.getAttribute("value")
      field.isAccessible = true
      field.set(bean, when (field.type) {
        java.lang.Boolean.TYPE -> text.toBoolean()
        Integer.TYPE -> text.toInt()
        else -> text
      })
    }
    (component as com.intellij.openapi.components.PersistentStateComponent<Any>).loadState(bean)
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
