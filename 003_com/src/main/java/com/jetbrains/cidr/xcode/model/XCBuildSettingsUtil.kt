/*
 * Exposes a configuration's raw build settings as an inline extension property.
 */
package com.jetbrains.cidr.xcode.model

inline val XCBuildConfiguration.rawBuildSettings: XCBuildSettings
  get() = XCBuildSettings.getRawBuildSettings(this)
