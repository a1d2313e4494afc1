// Stand-in for the IDE platform: a named extension point whose extensions come from plugin.xml.
package com.intellij.openapi.extensions

import com.intellij.idea.PluginRegistry
import java.util.function.Consumer

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = PluginRegistry.beans(name).map { PluginRegistry.instance(it) as T }

  @Suppress("UNCHECKED_CAST")
  val extensions: Array<T>
    get() {
      val list = extensionList
      val type = PluginRegistry.extensionPointTypes[name]?.let { Class.forName(it) } ?: Any::class.java
      val array = java.lang.reflect.Array.newInstance(type, list.size) as Array<T>
      list.forEachIndexed { i, e -> array[i] = e }
      return array
    }

  fun hasAnyExtensions(): Boolean = PluginRegistry.beans(name).isNotEmpty()

  fun forEachExtensionSafe(consumer: Consumer<in T>) {
    for (e in extensionList) {
      try { consumer.accept(e) } catch (t: Throwable) { com.intellij.openapi.diagnostic.Logger.getInstance(ExtensionPointName::class.java).error(t) }
    }
  }

  fun <V : T> findExtension(instanceOf: Class<V>): V? = extensionList.firstOrNull { instanceOf.isInstance(it) }?.let { instanceOf.cast(it) }

  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)

  fun lazySequence(): Sequence<T> = extensionList.asSequence()

  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
