/*
 * Shared constant keys for CocoaPods build settings, so every lookup spells each name the same
 * way.
 */
package com.jetbrains.cidr.cocoapods

object CocoaPodsBuildSettingNames {
  const val PODS_ROOT: String = "PODS_ROOT"
  const val PODS_BUILD_DIR: String = "PODS_BUILD_DIR"
  const val PODS_CONFIGURATION_BUILD_DIR: String = "PODS_CONFIGURATION_BUILD_DIR"
  const val PODS_TARGET_SRCROOT: String = "PODS_TARGET_SRCROOT"
}
