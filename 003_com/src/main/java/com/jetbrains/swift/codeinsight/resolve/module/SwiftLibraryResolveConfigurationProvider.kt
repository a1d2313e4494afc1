/*
 * Supplies resolve configurations for Swift files that the workspace does not already configure,
 * taking them from the library module IO cache helper. It returns null for non-Swift files, for
 * files with no virtual file and for files the workspace already has configurations for; otherwise
 * it returns the cached configurations as a list.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.workspace.OCLibraryFileResolveConfigurationProvider
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.impl.SwiftPsiUtil

class SwiftLibraryResolveConfigurationProvider : OCLibraryFileResolveConfigurationProvider {

    override fun getResolveConfigurations(file: PsiFile, progress: ProgressIndicator?): Collection<OCResolveConfiguration>? {
        if (file !is SwiftFile) return null
        val vFile = SwiftPsiUtil.findVirtualFile(file) ?: return null
        val project = file.project
        if (OCWorkspace.getInstance(project).getConfigurationsForFile(vFile).isNotEmpty()) {
            // the file already has workspace configurations
            return null
        }

        val iocacheInfo = SwiftLibraryModuleFileHelper.forIoCacheLibraryModuleFile(vFile)
        // Unlike the earlier exits, a file with no cache info, or no configurations found, yields
        // an empty list rather than null.
        return iocacheInfo?.findConfigurations(project)?.toList() ?: listOf()
    }
}
