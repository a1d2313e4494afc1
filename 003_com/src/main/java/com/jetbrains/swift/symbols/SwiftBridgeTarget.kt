/*
 * Identifies a bridging target, compared by value, that maps a resolve configuration to a source
 * module and counts as valid by default.
 */
package com.jetbrains.swift.symbols

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule

interface SwiftBridgeTarget {
  override fun equals(other: Any?): Boolean
  override fun hashCode(): Int
  fun getTargetModule(configuration: OCResolveConfiguration): SwiftSourceModule?
  fun isValid() = true
}
