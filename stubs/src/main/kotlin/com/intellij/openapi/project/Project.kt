// Stand-in for the IDE platform: an open project over a folder on disk.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

interface Project : ComponentManager {
  val name: String
  val basePath: String?
  val isOpen: Boolean get() = !isDisposed
  val isDefault: Boolean get() = false
  /** A name for the project unique on this machine (its name and a hash of its folder). */
  fun getLocationHash(): String = name + Integer.toHexString((basePath ?: "").hashCode())
}
