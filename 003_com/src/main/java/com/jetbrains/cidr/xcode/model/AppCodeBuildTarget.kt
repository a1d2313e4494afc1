/*
 * Wraps a PBXTarget as a CidrBuildTarget, passing name, project name, executability and icon
 * through to the target, and exposing its build configurations as AppCodeBuildConfiguration
 * wrappers. Instances are made only through the companion's adapt extensions.
 */
package com.jetbrains.cidr.xcode.model

import com.google.common.collect.Lists
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.xcode.model.AppCodeBuildConfiguration.Companion.adapt

import javax.swing.Icon

import org.jetbrains.annotations.Contract

data class AppCodeBuildTarget<out T : PBXTarget> private constructor(
  val target: T
) : CidrBuildTarget<AppCodeBuildConfiguration> {

  override fun getName(): String = target.name

  override fun getProjectName(): String = target.projectName

  override fun getIcon(): Icon? = XcodeIconUtil.getIcon(target)

  fun isExecutable() = target.isExecutable

  override fun getBuildConfigurations(): MutableList<AppCodeBuildConfiguration> {
    // Lists.transform returns a lazy view, not a copy, so each element is wrapped again on every
    // access and the result reflects the list it was built from.
    return Lists.transform(target.buildConfigurations) { it.adapt() }
  }

  companion object {
    // Non-null variant, picked for non-null receivers
    @JvmName("_adapt")
    fun PBXTarget.adapt(): AppCodeBuildTarget<PBXTarget> = AppCodeBuildTarget(this)

    @JvmStatic
    @Contract("!null -> !null; null -> null")
    fun <T : PBXTarget> T?.adapt(): AppCodeBuildTarget<T>? = this?.let { AppCodeBuildTarget(it) }
  }
}
