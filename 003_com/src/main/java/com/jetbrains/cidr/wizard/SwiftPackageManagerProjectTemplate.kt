/*
 * Xcode-style project template that creates a Swift Package Manager library package in a chosen
 * directory. The wizard asks only for a package name; populate then creates the target directory
 * and delegates generation, returning the path on success. It declares no platforms, no
 * description and no nested templates, and needs no write action.
 */
package com.jetbrains.cidr.wizard

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.Processor
import com.jetbrains.cidr.xcode.frameworks.ApplePlatform
import com.jetbrains.cidr.xcode.templates.XcodeProjectTemplate
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerNewProject
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerNewProjectKind
import java.io.File
import java.io.IOException

class SwiftPackageManagerProjectTemplate(private val baseFile: File,
                                         props: Map<String?, *>) : XcodeProjectTemplate(baseFile.getPath(), props) {

  /**
   * Always LIBRARY; no option selects another kind.
   */
  private val packageKind: SwiftPackageManagerNewProjectKind
    get() = SwiftPackageManagerNewProjectKind.LIBRARY

  override fun iterateOptions(consumer: OptionConsumer) {
    // Single text option keyed productName; the remaining arguments are null, true or an empty
    // map.
    consumer.consume(OptionConsumer.Type.TEXT, "productName", "Package name:", null, null, null,
                     null, true, true, null, LinkedHashMap<String?, String?>(), null)
  }

  override fun getBaseFile(): File {
    return baseFile
  }

  override fun buildDescription(): String? {
    return null
  }

  override fun getSupportedPlatforms(): Set<ApplePlatform> {
    return emptySet()
  }

  override fun populate(values: MutableMap<String?, *>, project: Project): String? {
    // The cast fails with an exception if productPath is missing or not a String.
    val path = values.get("productPath") as String
    val base = File(path)
    val newDirectory = FileUtil.createDirectory(base)
    if (!newDirectory) {
      // A failed directory creation is thrown as an error, while a failed package generation below
      // yields null.
      throw IOException("cannot create directory")
    }
    val successfully = SwiftPackageManagerNewProject.generate(base, packageKind, project)
    if (!successfully) {
      return null
    }
    return path
  }

  override fun isWriteActionRequired(): Boolean = false

  // This template has no nested templates to visit.
  override fun processRecursively(processor: Processor<XcodeProjectTemplate>) {
  }
}
