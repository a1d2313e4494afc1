/*
 * Compiler settings with no toolchain path, whose compiler and compatibility versions come from
 * system properties, or from a random pick when a property is unset.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.util.Version
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.SwiftCompilerSettings

class SwiftMockCompilerSettings : SwiftCompilerSettings() {
  override fun getSwiftToolchainPath(): String? = null
  /**
   * Lazy, so one pick holds for every later call, whatever configuration is passed.
   */
  private val compatibilityVersion: Version? by lazy {
    System.getProperty("swift.compatibility.version").let {
      if (it == null) random(*SwiftCompilerSettings.getAuthoritativeSwiftCompatibilityVersions().toTypedArray())
      else Version.parseVersion(it)
    }
  }

  override fun discoverCompilerVersion(): Version {
    // Not cached: without the property, each call may pick differently.
    return Version.parseVersion(System.getProperty("swift.compiler.version") ?: random("5.5", "5.6", "5.7"))
           ?: SwiftCompilerSettings.SWIFT_UNKNOWN_VERSION
  }

  override fun getCompatibilityVersion(configuration: OCResolveConfiguration?): Version? {
    return compatibilityVersion
  }

  private fun <T> random(vararg elements: T): T {
    val index = (Math.random() * elements.size).toInt()
    return elements[index]
  }
}
