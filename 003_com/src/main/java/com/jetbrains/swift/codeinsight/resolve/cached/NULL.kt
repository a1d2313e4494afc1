/*
 * Provides a cache that loads nothing: both the per-file disk load and the common-names load
 * return empty maps for every project and file.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

internal object NULL : SwiftCachedResolveIOCache {
  override fun loadFromDisk(project: Project, file: VirtualFile): Map<Int, SwiftCachedReferenceResults> = emptyMap()

  override fun loadCommonNamesCache(project: Project): Map<String, Map<QualifiedName, SwiftCachedResolveResult>> = emptyMap()
}
