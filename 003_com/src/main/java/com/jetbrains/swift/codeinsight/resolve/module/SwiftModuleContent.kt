/*
 * Holds a module's text and its named groups of text, with one shared Unknown object standing for
 * no content. create returns Unknown only when the text is null and the groups are empty, so only
 * Unknown reports isEmpty. Any other input gives Impl, which reports non-empty even when its text
 * is "" and it has no groups.
 */
package com.jetbrains.swift.codeinsight.resolve.module

sealed interface SwiftModuleContent {

  val text: CharSequence?

  val groups: Map<String, CharSequence>

  fun isEmpty(): Boolean

  /**
   * Returns null for a group name missing from the map.
   */
  fun get(groupName: String): CharSequence? {
    return groups[groupName]
  }

  companion object {

    fun create(text: String? = null, groups: Map<String, CharSequence> = emptyMap()): SwiftModuleContent {
      return if (text == null && groups.isEmpty()) Unknown else Impl(text, groups)
    }

    fun unknown(): SwiftModuleContent {
      return Unknown
    }
  }

  private object Unknown : SwiftModuleContent {
    override val text: CharSequence?
      get() = null

    override val groups: Map<String, CharSequence>
      get() = emptyMap()

    override fun isEmpty(): Boolean {
      return true
    }

    override fun toString(): String {
      return "Unknown SwiftModuleContent"
    }
  }

  private class Impl(override val text: CharSequence?, override val groups: Map<String, CharSequence>) : SwiftModuleContent {

    override fun isEmpty(): Boolean {
      return false
    }

    override fun toString(): String {
      return "SwiftModuleContent(text size: ${text?.length ?: "null"}, groups size: ${groups.size} )"
    }
  }
}
