/*
 * Lets a symbol get its project and containing virtual file from its single projectFile context,
 * so implementers only supply that property.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.swift.psi.types.SwiftContext

interface SwiftContextOwner : SwiftProjectAndVirtualFileOwner {
  val projectFile: SwiftContext

  override fun getProject(): Project {
    return projectFile.project
  }

  override fun getContainingFile(): VirtualFile? {
    return projectFile.virtualFile
  }


  /**
   * Returns null when there is no containing virtual file; otherwise the project's PsiManager maps
   * that file to its PSI file.
   */
  fun findContainingPsiFile(): PsiFile? {
    val f = containingFile
    return if (f != null) PsiManager.getInstance(project).findFile(f) else null
  }
}
