// Stand-in for the IDE platform: a cache that "Invalidate Caches" clears (extension point com.intellij.cachesInvalidator).
package com.intellij.ide.caches

import com.intellij.openapi.extensions.ExtensionPointName

abstract class CachesInvalidator {
  open val description: String? get() = null
  abstract fun invalidateCaches()

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<CachesInvalidator>("com.intellij.cachesInvalidator")
  }
}
