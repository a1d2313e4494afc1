/*
 * Validates an OCUnit test run configuration by resolving its suite and method through symbols,
 * and throws a configuration error when nothing matches. Subclasses supply the symbol search and
 * the indexing check. checkData consults the indexing check before searching.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.CidrExecutionBundle
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkBase
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationEditorWithLWValidation
import com.jetbrains.cidr.execution.testing.OCTestExecution

abstract class OCUnitRunConfigurationData<CONFIGURATION : CidrTestRunConfiguration>(configuration: CONFIGURATION) :
  CidrTestRunConfigurationData<CONFIGURATION>(configuration) {

  @Throws(RuntimeConfigurationException::class)
  override fun checkData() {
    val project: Project = myConfiguration.project
    // Symbol validation is skipped in pattern mode, when no suite is set, or when lightweight
    // validation is on for the project.
    if (myTestMode != CidrTestRunConfigurationData.Mode.PATTERN &&
        myTestSuite != null &&
        !CidrTestRunConfigurationEditorWithLWValidation.isLWValidationOn(project)
    ) {
      // While indexing is in progress the check passes silently rather than searching.
      if (isIndexing()) {
        return
      }

      // The lambda returns null on success or a localized message. Because null is also the
      // fallback given to getFromSymbols, an unavailable symbol lookup counts as valid.
      val errorMessage = OCTestExecution.executeWithCachedValuesFast {
        CidrTestFrameworkBase.getFromSymbols(null, project) {
          val location = OCTestCommonUtil.getLocation(myTestSuite, myTestName)
          val testObjects = collectTestObjects(location)

          when {
            testObjects.isNotEmpty() -> null
            // A null test name means the whole suite is targeted, so the suite-not-found message
            // is used.
            myTestName == null -> CidrExecutionBundle.message("test.suiteNotFound", myTestSuite!!)
            else -> CidrExecutionBundle.message("test.testNotFound", formatTestMethod())
          }
        }
      }

      if (errorMessage != null) {
        throw RuntimeConfigurationException(errorMessage)
      }
    }
  }

  @Throws(IndexNotReadyException::class)
  abstract fun collectTestObjects(pathToFind: String): Collection<OCUnitTestObject>

  abstract fun isIndexing(): Boolean
}
