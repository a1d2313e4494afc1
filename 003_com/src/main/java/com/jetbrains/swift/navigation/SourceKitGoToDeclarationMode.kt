/*
 * Decides whether SourceKit answers go-to-declaration, from a mode and the caller's dumb-mode
 * flag. Unit tests take the mode from setTestMode, which also passes two switches to
 * SourceKitServiceImpl. Outside tests, non-macOS systems always get DISABLED.
 */
package com.jetbrains.swift.navigation

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.jetbrains.swift.sourcekitd.SourceKitServiceImpl
import org.jetbrains.annotations.TestOnly

object SourceKitGoToDeclarationMode {
  private val SK_MODE: RegistryValue = Registry.get("swift.sourcekit.gotodeclaration.mode")

  fun isSourceKitEnabled(isDumbMode: Boolean): Boolean = when (sourceKitMode) {
    Mode.EVERYWHERE -> true
    Mode.DISABLED -> false
    Mode.DUMB_ONLY -> isDumbMode
  }

  /**
   * The registry integer indexes Mode by declaration order (0 DISABLED, 1 DUMB_ONLY, 2
   * EVERYWHERE), so reordering the enum changes what stored values mean.
   */
  private val sourceKitMode: Mode
    get() = when {
      ApplicationManager.getApplication().isUnitTestMode -> testMode
      !SystemInfo.isMac -> Mode.DISABLED
      else -> Mode.values()[SK_MODE.asInteger()]
    }

  @Volatile private var testMode: Mode = Mode.DISABLED

  @TestOnly
  fun setTestMode(mode: Mode?, ignoreSourceKitCache: Boolean = false, sourceKitShouldThrow: Boolean = false) {
    testMode = mode ?: Mode.DISABLED
    SourceKitServiceImpl.setShouldIgnoreDeclarationLocationCacheInTest(ignoreSourceKitCache)
    SourceKitServiceImpl.setShouldThrowOnDeclarationLocationInTest(sourceKitShouldThrow)
  }

  enum class Mode {
    DISABLED,
    DUMB_ONLY,
    EVERYWHERE,
  }
}
