package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.lang.OCTestFramework

/**
 * The test locator of XCTest/Quick runs (the application's `OCUnitTestLocator` service): the test objects a location
 * (`Suite` or `Suite/test`) names, found in the test files of each registered XCTest-style framework.
 */
class OCUnitTestLocatorImpl : OCUnitTestLocator() {
  override fun collectTestObjects(pathToFind: String, project: Project, scope: GlobalSearchScope?): Collection<OCUnitTestObject> =
    OCTestFramework.EP_NAME.extensionList.filterIsInstance<XCTestFrameworkBase>().flatMap { it.collectTestObjects(pathToFind, project, scope) }
}
