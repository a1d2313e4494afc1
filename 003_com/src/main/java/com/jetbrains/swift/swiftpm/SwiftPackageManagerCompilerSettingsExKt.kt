/*
 * Extension properties that look up the swift-package, llvm-cov and llvm-profdata tools from
 * compiler settings; each may be null.
 */
package com.jetbrains.swift.swiftpm

import com.jetbrains.swift.SwiftCompilerSettings
import java.io.File

val SwiftCompilerSettings.packageManager: File?
  get() = getTool("swift-package")

val SwiftCompilerSettings.llvmCov: File?
  get() = getTool("llvm-cov")

val SwiftCompilerSettings.llvmProfdata: File?
  get() = getTool("llvm-profdata")
