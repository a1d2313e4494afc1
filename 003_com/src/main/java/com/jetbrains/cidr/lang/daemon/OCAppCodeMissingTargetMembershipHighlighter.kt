/*
 * Warns about a project source file, other than a header, that belongs to no workspace
 * configuration, whether loaded or unloaded. Cheap checks on the file come first, then the
 * workspace must be non-empty, and only then are configurations looked up. The result is one
 * file-level warning with a description but no fixes, or null.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCBundle
import com.jetbrains.cidr.lang.OCFileTypeHelpers
import com.jetbrains.cidr.lang.psi.OCConfigurationOwner
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.workspace.OCUnloadedResolveContextsManager
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil

internal class OCAppCodeMissingTargetMembershipHighlighter : FileWideHighlighter {

  override fun annotate(project: Project, file: PsiFile, progress: ProgressIndicator): HighlightInfo? {
    val virtual = file.virtualFile
    if (!virtual.isValid || virtual !is VirtualFileWithId) return null
    // Header files and files outside the project are never flagged, whatever their configuration
    // membership.
    if (OCFileTypeHelpers.isHeaderFile(virtual.name) || !OCSearchScope.isInProject(project, virtual)) return null
    if (file !is OCConfigurationOwner) return null

    val workspace = OCWorkspace.getInstance(project)
    // Nothing is reported until the workspace has content.
    if (!OCWorkspaceInitializationUtil.isNotEmpty(workspace)) return null

    val configurations = workspace.getConfigurationsForFile(virtual)
    // Both lists must be empty, so a file known only to unloaded resolve contexts is still not
    // flagged.
    if (configurations.isEmpty() && OCUnloadedResolveContextsManager.getAllUnloadedContextsForFile(project, virtual).isEmpty()) {
      return HighlightInfo
        .newHighlightInfo(HighlightInfoType.WARNING)
        .range(file.textRange)
        .fileLevelAnnotation()
        .description(OCBundle.message("inspections.fileChecks.outOfProject"))
        .create()
    }
    return null
  }
}
