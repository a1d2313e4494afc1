/*
 * Rerun-failed-tests action for Swift package test runs that builds each rerun scope element with
 * the module name given at construction.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.openapi.ui.ComponentContainer
import com.jetbrains.cidr.execution.testing.xctest.OCRerunFailedTestsAction

class SwiftPackageManagerRerunFailedTestsAction(
    val moduleName: String,
    componentContainer: ComponentContainer,
    commandLineState: SwiftPackageManagerTestCommandLineState
) : OCRerunFailedTestsAction(componentContainer, commandLineState) {

    /**
     * Either clazz or method may be null, and both are passed on unchanged along with moduleName.
     */
    override fun createUnitTestScopeElement(clazz: String?, method: String?): SwiftPackageManagerTestScopeElement =
        SwiftPackageManagerTestScopeElement(moduleName, clazz, method)
}
