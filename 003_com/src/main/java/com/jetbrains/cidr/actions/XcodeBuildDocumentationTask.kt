/*
 * Wraps a buildable project element as a platform build task that also carries the DocC target
 * settings, so a documentation build goes through the task system under a localized display name.
 */
package com.jetbrains.cidr.actions

import com.intellij.openapi.roots.ProjectModelBuildableElement
import com.intellij.task.impl.ProjectModelBuildTaskImpl
import com.jetbrains.swift.settings.SwiftDoccTargetSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import org.jetbrains.annotations.Nls

class XcodeBuildDocumentationTask(
  buildConfiguration: ProjectModelBuildableElement,
  val doccSettings: SwiftDoccTargetSettings,
) : ProjectModelBuildTaskImpl<ProjectModelBuildableElement>(buildConfiguration, true) {
  override fun getPresentableName(): @Nls String = SwiftPackageManagerBundle.message("build.documentation")
}
