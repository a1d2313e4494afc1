/*
 * Turns OCUnit-style test output from Swift package runs into test events. It differs from its
 * base only in how a reported test path is mapped to a test object.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsoleProperties
import com.jetbrains.cidr.execution.testing.xctest.OCUnitOutputToGeneralTestEventsConverter
import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject

class SwiftPackageManagerOCUnitOutputToGeneralTestEventsConverter(
    properties: OCUnitConsoleProperties,
    testFrameworkName: String,
    consoleProperties: TestConsoleProperties
) : OCUnitOutputToGeneralTestEventsConverter(properties, testFrameworkName, consoleProperties) {

    /**
     * Delegates to the Swift package test framework with null as the third argument. A null result
     * stays null, but a non-null result of another type makes the cast throw.
     */
    override fun findTestObject(pathToFind: String, project: Project): OCUnitTestObject? =
        SwiftPackageManagerUnitTestFramework.instance.findTestObject(pathToFind, project, null) as OCUnitTestObject?
}
