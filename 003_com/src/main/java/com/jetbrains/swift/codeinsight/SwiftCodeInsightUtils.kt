/*
 * Extension helpers that decide whether Swift highlighting and analysis run on a PSI file:
 * injected fragments get no highlighting, and analysis needs a Swift file covered by some
 * workspace configuration and, unless library files are allowed, inside project sources.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost
import com.jetbrains.cidr.lang.search.scopes.OCSearchScope
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.psi.SwiftFile

val PsiFile.allowSwiftCodeHighlighting: Boolean
    get() {
        return this is SwiftFile && context !is PsiLanguageInjectionHost
    }

// Avoid reporting problems for libraries
fun PsiFile.isSwiftCodeAnalysisAllowed(allowLibraryFiles: Boolean = false): Boolean {
    if (this !is SwiftFile) return false

    // Without a virtual file no workspace lookup is possible, so only non-physical files pass.
    val virtualFile = virtualFile ?: return !isPhysical

    return containsSwiftFile(project, virtualFile) &&
            (allowLibraryFiles || OCSearchScope.isInProjectSources(project, virtualFile))
}

private fun containsSwiftFile(project: Project, virtualFile: VirtualFile) =
    OCWorkspace.getInstance(project).getConfigurationsForFile(virtualFile).isNotEmpty()
