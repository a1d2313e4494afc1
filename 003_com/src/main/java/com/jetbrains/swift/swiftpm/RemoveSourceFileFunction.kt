/*
 * Wraps removeSourceFile as a function object, so removing a virtual file from a modifiable model
 * can be passed around as a callback.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper

object RemoveSourceFileFunction : (SwiftPackageManagerResolveConfigurationHelper.ModifiableModel, VirtualFile) -> Unit {
  override fun invoke(model: SwiftPackageManagerResolveConfigurationHelper.ModifiableModel, file: VirtualFile) {
    model.removeSourceFile(file)
  }
}
