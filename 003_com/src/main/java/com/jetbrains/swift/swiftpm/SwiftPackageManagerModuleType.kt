/*
 * Defines a deprecated module type with the id "SwiftPackageManagerModuleType". Its builder
 * creates empty modules tied to the shared INSTANCE, and the type shows a localized name and the
 * Swift file icon.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.ide.util.projectWizard.EmptyModuleBuilder
import com.intellij.openapi.module.ModuleType
import icons.SwiftIcons
import javax.swing.Icon

@Deprecated("Left for compatibility")
class SwiftPackageManagerModuleType : ModuleType<EmptyModuleBuilder>("SwiftPackageManagerModuleType") {
  override fun createModuleBuilder(): EmptyModuleBuilder {
    // The anonymous builder reports the singleton rather than a new instance, so every module it
    // creates shares one type object.
    return object : EmptyModuleBuilder() {
      override fun getModuleType(): SwiftPackageManagerModuleType {
        return INSTANCE
      }
    }
  }

  override fun getName(): String {
    return SwiftPackageManagerBundle.message("swift.package.manager")
  }

  override fun getDescription(): String {
    return ""
  }

  /**
   * The same icon is used whether the node is opened or closed.
   */
  override fun getNodeIcon(isOpened: Boolean): Icon {
    return SwiftIcons.FileType_swift
  }

  companion object {
    @JvmField
    val INSTANCE: SwiftPackageManagerModuleType = SwiftPackageManagerModuleType()
  }
}
