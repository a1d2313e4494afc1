// Stand-in for the IDE platform: runs the registered cache invalidators.
package com.intellij.ide

import com.intellij.ide.caches.CachesInvalidator

object InvalidateCacheService {
  @JvmStatic fun invalidateCaches(filter: (CachesInvalidator) -> Boolean) {
    CachesInvalidator.EP_NAME.extensionList.filter(filter).forEach { it.invalidateCaches() }
  }
}
