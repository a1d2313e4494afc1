/*
 * Value holding an Xcode installation's build version string and base path, with equality over
 * both as a data class.
 */
package com.jetbrains.cidr.xcode.refresh

import com.jetbrains.cidr.xcode.XcodeInstallation

data class XcodeVersion(val version: String, val path: String) {

  companion object {

    fun fromInstallation(installation: XcodeInstallation): XcodeVersion {
      val buildVersionString = installation.buildVersionString
      val basePath = installation.basePath

      return XcodeVersion(buildVersionString, basePath)
    }
  }
}
