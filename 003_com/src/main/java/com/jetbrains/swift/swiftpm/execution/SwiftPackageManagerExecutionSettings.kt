package com.jetbrains.swift.swiftpm.execution

/**
 * The execution settings of a SwiftPM import: the import needs none beyond the project's own settings.
 */
class SwiftPackageManagerExecutionSettings
