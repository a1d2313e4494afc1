// Stand-in for the IDE platform: an open project over a folder on disk.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

interface Project : ComponentManager {
  val name: String
  val basePath: String?
  val isOpen: Boolean get() = !isDisposed
  val isDefault: Boolean get() = false
  val locationHash: String get() = name + Integer.toHexString((basePath ?: "").hashCode())
}
