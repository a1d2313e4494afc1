package com.jetbrains.cidr.execution.appExtensions

/**
 * An application extension of a build: its bundle identifier and the identifier of its extension point (type).
 */
data class ApplicationExtensionInfo(val bundleId: String, val typeId: String) {
  companion object {
    /** Null unless both the bundle identifier and the extension type are known. */
    @JvmStatic
    fun create(bundleId: String?, typeId: String?): ApplicationExtensionInfo? =
      if (bundleId != null && typeId != null) ApplicationExtensionInfo(bundleId, typeId) else null
  }
}
