// Stand-in for the IDE platform: extensions keyed by language (plugin.xml beans with a "language" attribute).
package com.intellij.lang

import com.intellij.idea.PluginRegistry

open class LanguageExtension<T : Any>(val name: String) {
  private val explicit = java.util.concurrent.ConcurrentHashMap<String, T>()

  /** An extension added in code for the language, asked before the plugin.xml ones. */
  fun addExplicitExtension(language: Language, extension: T) {
    explicit[language.id] = extension
  }

  fun findExplicit(language: Language): T? = explicit[language.id]

  val extensions: List<LanguageExtensionPoint<T>>
    get() = PluginRegistry.beans(name).map { LanguageExtensionPoint(it["language"] ?: "", it) }

  open fun forLanguage(language: Language): T? = findForLanguage(language)

  fun findForLanguage(language: Language): T? = allForLanguage(language).firstOrNull()

  fun allForLanguage(language: Language): List<T> {
    val result = ArrayList<T>()
    var l: Language? = language
    while (l != null) {
      val id = l.id
      explicit[id]?.let { result.add(it) }
      extensions.filter { it.language == id }.mapTo(result) { it.instance }
      l = l.baseLanguage
    }
    extensions.filter { it.language == "any" }.mapTo(result) { it.instance }
    return result
  }
}
