// Stand-in for the IDE platform: one registered language extension (its language id and the instance it names).
package com.intellij.lang

import com.intellij.idea.ExtensionBean
import com.intellij.idea.PluginRegistry

class LanguageExtensionPoint<T : Any>(val language: String, private val bean: ExtensionBean) {
  val implementationClass: String? get() = bean.className

  @Suppress("UNCHECKED_CAST")
  val instance: T
    get() = PluginRegistry.instance(bean) as T
}
