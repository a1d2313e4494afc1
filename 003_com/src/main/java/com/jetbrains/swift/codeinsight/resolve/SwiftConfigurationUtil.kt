/*
 * Finds a Swift file's active resolve configuration through three overloads, all of which end in
 * OCFileActiveConfigurationCache. They start from a PSI element's file, from a virtual file with
 * its project, or from a SwiftContext. A null input gives null.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.psi.types.SwiftContext

/**
 * The resolve configuration (target, SDK, compiler switches) a Swift file is resolved in; null for a file no
 * configuration holds.
 */
object SwiftConfigurationUtil {
  @JvmStatic
  fun getActiveConfiguration(element: PsiElement?): OCResolveConfiguration? {
    val file = element?.containingFile ?: return null
    // originalFile maps a non-physical copy back to the file it came from, so the copy gets its
    // original's configuration.
    return OCFileActiveConfigurationCache.getActiveConfiguration(file.originalFile)
  }

  @JvmStatic
  fun getActiveConfiguration(file: VirtualFile?, project: Project): OCResolveConfiguration? {
    if (file == null) return null
    return OCFileActiveConfigurationCache.getActiveConfiguration(file, project)
  }

  @JvmStatic
  fun getActiveConfiguration(context: SwiftContext?): OCResolveConfiguration? {
    if (context == null) return null
    // Delegates to the VirtualFile overload, using the file and project that the context carries.
    return getActiveConfiguration(context.virtualFile, context.project)
  }
}
