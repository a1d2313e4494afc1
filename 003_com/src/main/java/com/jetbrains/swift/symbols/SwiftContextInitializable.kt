/*
 * Lets a context owner be set up from a project and file, which are first interned into a
 * SwiftContext.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.psi.types.SwiftContext

interface SwiftContextInitializable : SwiftContextOwner {
  fun init(project: Project, file: VirtualFile) = init(SwiftContext.interned(file, project))

  fun init(projectFile: SwiftContext)
}
