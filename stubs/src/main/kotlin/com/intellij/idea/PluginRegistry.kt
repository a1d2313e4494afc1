// Stand-in for the IDE platform: the host's reading of META-INF/plugin.xml (extension points and extensions).
package com.intellij.idea

import org.w3c.dom.Element
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

/** One `<extensions>` entry: its qualified extension-point name and its attributes. */
class ExtensionBean(val epName: String, val attributes: Map<String, String>) {
  val className: String?
    get() = attributes["implementation"] ?: attributes["implementationClass"] ?: attributes["serviceImplementation"]
            ?: attributes["instance"] ?: attributes["className"]

  operator fun get(name: String): String? = attributes[name]
}

object PluginRegistry {
  private val beans = ConcurrentHashMap<String, MutableList<ExtensionBean>>()
  /** Extension-point name to the interface or bean class its extensions have, as the descriptor declares it. */
  val extensionPointTypes = ConcurrentHashMap<String, String>()
  private val instances = ConcurrentHashMap<ExtensionBean, Any>()
  @Volatile var loaded = false
    private set

  @Synchronized
  fun load(classLoader: ClassLoader = PluginRegistry::class.java.classLoader) {
    if (loaded) return
    val descriptors = classLoader.getResources("META-INF/plugin.xml").toList()
    for (url in descriptors) url.openStream().use { stream ->
      val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
      val root = doc.documentElement
      for (points in root.children("extensionPoints")) {
        for (point in points.children("extensionPoint")) {
          val name = point.getAttribute("qualifiedName").ifEmpty { "com.intellij." + point.getAttribute("name") }
          val type = point.getAttribute("interface").ifEmpty { point.getAttribute("beanClass") }
          if (type.isNotEmpty()) extensionPointTypes[name] = type
        }
      }
      for (extensions in root.children("extensions")) {
        val ns = extensions.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
        for (ext in extensions.children(null)) {
          val attrs = LinkedHashMap<String, String>()
          for (i in 0 until ext.attributes.length) attrs[ext.attributes.item(i).nodeName] = ext.attributes.item(i).nodeValue
          // simple child elements (<className>X</className>, <language>...) count as attributes too
          for (child in ext.children(null)) if (child.children(null).isEmpty()) attrs.putIfAbsent(child.tagName, child.textContent.trim())
          // an extension for another operating system (os="mac", "windows", "linux", ...) is not registered, as the platform does
          if (attrs["os"]?.let { it != hostOs && !(it == "unix" && hostOs != "windows") } == true) continue
          register(ExtensionBean("$ns.${ext.tagName}", attrs))
        }
      }
      // <actions>: each <action id class> (also inside <group>s) is kept as a bean of ACTIONS, found by its id
      for (actions in root.children("actions")) registerActions(actions)
      // <applicationListeners>: each <listener class topic> is kept as a bean of APPLICATION_LISTENERS; the application's
      // message bus calls them with the handlers subscribed to the topic
      for (listeners in root.children("applicationListeners")) for (listener in listeners.children("listener")) {
        register(ExtensionBean(APPLICATION_LISTENERS, mapOf("implementation" to listener.getAttribute("class"), "topic" to listener.getAttribute("topic"))))
      }
    }
    loaded = true
  }

  private val hostOs: String = System.getProperty("os.name").lowercase().let {
    when {
      it.startsWith("mac") -> "mac"
      it.startsWith("windows") -> "windows"
      it.startsWith("linux") -> "linux"
      it.contains("freebsd") -> "freebsd"
      else -> "unix"
    }
  }

  const val ACTIONS = "com.intellij.actions"
  const val APPLICATION_LISTENERS = "com.intellij.applicationListeners"

  /** The declared application listeners of a topic's listener class (each created once). */
  fun applicationListeners(listenerClass: Class<*>): List<Any> =
    beans(APPLICATION_LISTENERS).filter { it["topic"] == listenerClass.name }.map { instance(it) }

  private fun registerActions(parent: Element) {
    for (e in parent.children(null)) when (e.tagName) {
      "action" -> register(ExtensionBean(ACTIONS, mapOf("id" to e.getAttribute("id"), "implementation" to e.getAttribute("class"))))
      "group" -> {
        if (e.hasAttribute("class")) register(ExtensionBean(ACTIONS, mapOf("id" to e.getAttribute("id"), "implementation" to e.getAttribute("class"))))
        registerActions(e)
      }
    }
  }

  /** The action registered with this id (created once), or null. */
  fun action(id: String): Any? = beans(ACTIONS).firstOrNull { it["id"] == id }?.let { instance(it) }

  fun register(bean: ExtensionBean) {
    beans.computeIfAbsent(bean.epName) { java.util.concurrent.CopyOnWriteArrayList() }.add(bean)
  }

  fun beans(epName: String): List<ExtensionBean> = beans[epName] ?: emptyList()

  /** The extension object of a bean: a Kotlin object or a `fieldName` constant where the bean names one, else a new instance. */
  fun instance(bean: ExtensionBean): Any = instances.computeIfAbsent(bean) { createInstance(bean.className!!, bean["fieldName"]) }

  fun createInstance(className: String, fieldName: String? = null, vararg args: Any): Any {
    val cls = Class.forName(className, true, PluginRegistry::class.java.classLoader)
    val field = fieldName ?: "INSTANCE".takeIf { cls.declaredFields.any { it.name == "INSTANCE" && it.type == cls } }
    if (field != null) return cls.getField(field).get(null)
    for (ctor in cls.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val params = ctor.parameterTypes
      // a parameter no argument fills takes the application service of its type, as the platform's constructor injection did
      val values = params.map { p -> args.firstOrNull { p.isInstance(it) } ?: applicationService(p) }
      if (values.any { it == null }) continue
      ctor.isAccessible = true
      return ctor.newInstance(*values.toTypedArray())
    }
    throw IllegalStateException("No usable constructor in $className")
  }

  private fun applicationService(type: Class<*>): Any? {
    val registered = type.isAnnotationPresent(com.intellij.openapi.components.Service::class.java) ||
                     beans("com.intellij.applicationService").any { (it["serviceInterface"] ?: it["serviceImplementation"]) == type.name }
    return if (registered) com.intellij.openapi.application.ApplicationManager.getApplication()?.getService(type) else null
  }

  private fun Element.children(tag: String?): List<Element> {
    val result = ArrayList<Element>()
    val nodes = childNodes
    for (i in 0 until nodes.length) {
      val n = nodes.item(i)
      if (n is Element && (tag == null || n.tagName == tag)) result.add(n)
    }
    return result
  }
}
