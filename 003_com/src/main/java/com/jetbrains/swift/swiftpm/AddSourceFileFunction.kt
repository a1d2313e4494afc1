/*
 * Wraps addSourceFile as a function object, so adding a virtual file to a modifiable model can be
 * passed around as a callback.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper

object AddSourceFileFunction : (SwiftPackageManagerResolveConfigurationHelper.ModifiableModel, VirtualFile) -> Unit {
  override fun invoke(model : SwiftPackageManagerResolveConfigurationHelper.ModifiableModel, file: VirtualFile) {
    model.addSourceFile(file)
  }
}
