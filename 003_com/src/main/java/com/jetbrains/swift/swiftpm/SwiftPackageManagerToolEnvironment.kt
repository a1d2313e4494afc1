/*
 * Prepares tool command lines by handing each one to the package manager environment configurator;
 * the prepareFor argument is not consulted.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerEnvironmentConfigurator

class SwiftPackageManagerToolEnvironment : CidrToolEnvironment() {
  override fun prepare(cl: GeneralCommandLine, prepareFor: PrepareFor) {
    SwiftPackageManagerEnvironmentConfigurator.configure(cl)
  }
}
