/*
 * Wraps an XCBuildConfiguration as a CidrBuildConfiguration whose name is the wrapped
 * configuration's name; instances are made only through the companion's adapt extensions.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.execution.CidrBuildConfiguration

import org.jetbrains.annotations.Contract

data class AppCodeBuildConfiguration private constructor(val buildConfiguration: XCBuildConfiguration)
  : CidrBuildConfiguration {

  override fun getName(): String = buildConfiguration.name

  companion object {
    // Non-null variant, picked for non-null receivers
    @JvmName("_adapt")
    fun XCBuildConfiguration.adapt(): AppCodeBuildConfiguration = AppCodeBuildConfiguration(this)

    /**
     * Nullable variant, exposed to Java as a static method: a null receiver yields null instead of
     * a wrapper.
     */
    @JvmStatic
    @Contract("!null -> !null; null -> null")
    fun <T : XCBuildConfiguration> T?.adapt(): AppCodeBuildConfiguration? = this?.let { AppCodeBuildConfiguration(it) }
  }
}
