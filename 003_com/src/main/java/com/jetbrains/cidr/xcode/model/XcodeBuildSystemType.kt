/*
 * Lists the two Xcode build systems, with Latest as the default.
 */
package com.jetbrains.cidr.xcode.model

enum class XcodeBuildSystemType {
  Original, Latest;

  companion object {
    const val PROJECT_SETTING = "BuildSystemType"

    @JvmStatic
    fun defaultBuildSystemType() = XcodeBuildSystemType.Latest
  }
}
