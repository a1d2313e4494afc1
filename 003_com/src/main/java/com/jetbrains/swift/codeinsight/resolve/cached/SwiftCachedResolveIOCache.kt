/*
 * Defines the application service that loads cached resolve data from disk: results for each file
 * keyed by Int, and a names cache keyed by String and then QualifiedName.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

interface SwiftCachedResolveIOCache {
    fun loadFromDisk(project: Project, file: VirtualFile): Map<Int, SwiftCachedReferenceResults>

    fun loadCommonNamesCache(project: Project): Map<String, Map<QualifiedName, SwiftCachedResolveResult>>

    companion object {
        // When no implementation is registered as an application service, getInstance returns
        // NULL, so callers never receive null.
        @JvmStatic
        fun getInstance(): SwiftCachedResolveIOCache =
            ApplicationManager.getApplication().getService(SwiftCachedResolveIOCache::class.java) ?: NULL
    }
}
