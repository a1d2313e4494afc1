/*
 * Supplies OCUnit test console settings: the framework name given to the base class, the
 * application-wide OCUnit locator, and a regex that picks assertion failures out of test output.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.jetbrains.cidr.execution.testing.CidrAbstractTestConsoleProperties
import java.util.regex.Pattern
import kotlin.jvm.JvmField

abstract class OCUnitConsoleProperties(config: RunConfiguration, executor: Executor, target: ExecutionTarget) :
  CidrAbstractTestConsoleProperties(config, "OCUnit", executor, target) {
  var isStdErrExists = true

  var isAllTests = false

  override fun getTestLocator(): SMTestLocator = OCUnitTestLocator.instance

  override fun getAssertionPattern() = ASSERTION_PATTERN

  companion object {
    @JvmField
    val ASSERTION_PATTERN: Pattern = Pattern.compile("^(.+?):(\\d+): error: -\\[.+?] : (.*)", Pattern.DOTALL)
  }
}
