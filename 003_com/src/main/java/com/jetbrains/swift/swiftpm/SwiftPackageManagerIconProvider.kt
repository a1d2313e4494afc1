/*
 * Supplies the icon for the reload action of the Swift package manager external system.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.externalSystem.ui.ExternalSystemIconProvider
import icons.SwiftPackageManagerIcons
import javax.swing.Icon

class SwiftPackageManagerIconProvider : ExternalSystemIconProvider {
  override val reloadIcon: Icon = SwiftPackageManagerIcons.LoadSwiftPackageManagerChanges
}
