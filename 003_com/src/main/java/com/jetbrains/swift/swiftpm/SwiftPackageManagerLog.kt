/*
 * Provides one shared logger named after this object's package.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.diagnostic.Logger

object SwiftPackageManagerLog {
  val LOG = Logger.getInstance(SwiftPackageManagerLog.javaClass.`package`.name)
}
