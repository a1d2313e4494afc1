package com.jetbrains.swift.swiftpm

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper.ModifiableModel

/** A source file appeared in a target's folder: the target's resolve configuration gets it. */
internal object FileCreatedBlock : (ModifiableModel, VirtualFile) -> Unit {
  override fun invoke(model: ModifiableModel, file: VirtualFile) = model.addSourceFile(file)
}

/** A source file is about to go: the target's resolve configuration drops it. */
internal object BeforeFileDeletionBlock : (ModifiableModel, VirtualFile) -> Unit {
  override fun invoke(model: ModifiableModel, file: VirtualFile) = model.removeSourceFile(file)
}

/** After a build, the package folders are read again so that what the build produced is seen. */
internal class SwiftPackageManagerWriteAfterFinished(private val workspace: SwiftPackageManagerWorkspace) : () -> Unit {
  override fun invoke() {
    LocalFileSystem.getInstance().refreshIoFiles(workspace.swiftPackageRoots, false, true, null)
  }
}
