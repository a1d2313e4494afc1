/*
 * Extension point through which plugins say whether Swift is allowed in a project.
 */
package com.jetbrains.swift

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface SwiftSupportProvider {
  companion object {
    internal val EP_NAME: ExtensionPointName<SwiftSupportProvider> = ExtensionPointName.create("swift.lang.swiftSupportProvider")
  }

  fun isSwiftAllowed(project: Project): Boolean
}
