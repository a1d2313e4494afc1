// Stand-in for the IDE platform: a named extension point of a project's area; the extensions come from plugin.xml.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class ProjectExtensionPointName<T : Any>(val name: String) {
  fun getExtensions(project: Project): List<T> = ExtensionPointName<T>(name).extensionList

  override fun toString(): String = name
}
