/*
 * Gathers identifiers shared across the Swift package manager integration. These are the external
 * system id, a project-model source built on it, framework names, and names of build-related
 * files.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.roots.ProjectModelExternalSource
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import org.jetbrains.annotations.NonNls

object SwiftPackageManagerConstants {
  @JvmField val SYSTEM_ID = ProjectSystemId("SPM", SwiftPackageManagerBundle.message("swift.package.manager"))

  /**
   * Display name and id both come from SYSTEM_ID, so they stay in step with it.
   */
  val EXTERNAL_SOURCE: ProjectModelExternalSource = object : ProjectModelExternalSource {
    override fun getDisplayName(): String = SYSTEM_ID.readableName
    override fun getId(): String = SYSTEM_ID.id
  }

  val MANIFEST_FRAMEWORK_NAME: QualifiedName = QualifiedName.interned("PackageDescription")
  val PLUGIN_FRAMEWORK_NAME: QualifiedName = QualifiedName.interned("PackagePlugin")

  @NlsSafe
  const val PACKAGE_RESOLVED = "Package.resolved"

  @NlsSafe
  const val BUILD_DIR = ".build"

  /**
   * Name of the pseudo-module that holds the package manifest.
   */
  @NonNls
  val MANIFEST_MODULE_NAME: QualifiedName = QualifiedName.interned("< Package Manifest >")
}
