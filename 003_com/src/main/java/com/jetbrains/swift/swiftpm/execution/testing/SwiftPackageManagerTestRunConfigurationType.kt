/*
 * Declares the run-configuration type for Swift package test targets, with one factory creating
 * empty-named SwiftPackageManagerTestRunConfiguration templates. The init block registers that
 * factory. The companion returns the instance the platform registered rather than a new object.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

/** The run-configuration type of Swift package test targets. */
class SwiftPackageManagerTestRunConfigurationType
  : ConfigurationTypeBase("SwiftPackageManagerTestRunConfiguration", "Swift Package Test", "Swift package tests", null) {

  // This initializer must stay above init: Kotlin runs initializers in textual order, and
  // addFactory needs the factory already set.
  val factory: ConfigurationFactory = object : ConfigurationFactory(this) {
    override fun createTemplateConfiguration(project: Project): RunConfiguration =
      SwiftPackageManagerTestRunConfiguration(project, this, "")

    override fun getId(): String = "Swift Package Test"
  }

  init {
    addFactory(factory)
  }

  companion object {
    /**
     * Lets Java callers write SwiftPackageManagerTestRunConfigurationType.getInstance().
     */
    @JvmStatic
    val instance: SwiftPackageManagerTestRunConfigurationType
      get() = ConfigurationTypeUtil.findConfigurationType(SwiftPackageManagerTestRunConfigurationType::class.java)
  }
}
