/*
 * Declares a factory for OCUnitConsoleProperties that is looked up as an application service, so
 * the concrete properties come from whichever implementation is registered.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.ApplicationManager

interface OCUnitConsolePropertiesProvider {
  fun createProperties(config: RunConfiguration, executor: Executor, target: ExecutionTarget): OCUnitConsoleProperties

  companion object {
    /**
     * This is looked up again on each access rather than stored.
     */
    val instance: OCUnitConsolePropertiesProvider
      get() = ApplicationManager.getApplication().getService(OCUnitConsolePropertiesProvider::class.java)
  }
}
