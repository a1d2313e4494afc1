/*
 * Pairs a project with an optional virtual file as a SwiftContext. Being a data class, it compares
 * by both values.
 */
package com.jetbrains.swift.psi.types

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCInterner

data class SwiftProjectAndFileContext(private val project: Project, private val virtualFile: VirtualFile?) : SwiftContext.AbstractSwiftContext() {

  override fun getProject(): Project = project

  override fun getVirtualFile(): VirtualFile? = virtualFile

  /**
   * Passes this context to the one companion interner shared by every instance.
   */
  fun intern(): SwiftContext = interner.intern(this)

  companion object {
    val interner = OCInterner<SwiftContext>()
  }
}
