package com.jetbrains.swift.swiftpm.execution

/** The kind of a new Swift package: the `--type` argument of `swift package init`. */
enum class SwiftPackageManagerNewProjectKind(val id: String) {
  LIBRARY("library")
}
