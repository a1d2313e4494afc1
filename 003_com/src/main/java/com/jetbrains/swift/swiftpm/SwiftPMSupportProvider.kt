/*
 * Allows Swift support only in projects whose Swift package manager workspace reports a package
 * project.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.project.Project
import com.jetbrains.swift.SwiftSupportProvider

class SwiftPMSupportProvider : SwiftSupportProvider {
  override fun isSwiftAllowed(project: Project) = SwiftPackageManagerWorkspace.getInstance(project).hasSwiftPackageProject()
}
