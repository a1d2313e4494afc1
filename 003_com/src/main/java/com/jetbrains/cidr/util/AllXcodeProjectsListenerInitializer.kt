/*
 * After Xcode metadata is initialized for a project, registers that project with the
 * application-wide tracker so shared listeners start or stay active.
 */
package com.jetbrains.cidr.util

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.xcode.model.RunAfterXcodeMetaDataIsInitialized

internal class AllXcodeProjectsListenerInitializer : RunAfterXcodeMetaDataIsInitialized {
  override fun runActivity(project: Project) {
    service<XcodeProjectTracker>().subscribe(project)
  }
}
