/*
 * Declares the run-configuration type for Swift package targets and gives it one factory, which
 * creates empty-named SwiftPackageManagerRunConfiguration templates. The init block registers that
 * factory with the type. The companion looks up the instance the platform registered instead of
 * constructing a new one.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/** The run-configuration type of Swift package executables and libraries. */
class SwiftPackageManagerRunConfigurationType
  : ConfigurationTypeBase("SwiftPackageManagerRunConfiguration", "Swift Package", "Swift package executable or library", null) {

  // Kotlin runs property initializers and init blocks in textual order, so this must stay above
  // init, or addFactory would receive null.
  val factory: ConfigurationFactory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      SwiftPackageManagerRunConfiguration(project, this, "")

    override fun getId(): String = "Swift Package"
  }

  init {
    addFactory(factory)
  }

  companion object {
    /**
     * Lets Java callers write SwiftPackageManagerRunConfigurationType.getInstance().
     */
    @JvmStatic
    val instance: SwiftPackageManagerRunConfigurationType
      get() = ConfigurationTypeUtil.findConfigurationType(SwiftPackageManagerRunConfigurationType::class.java)
  }
}
