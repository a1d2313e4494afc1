/*
 * Small helpers over the application and its names, used by the Xcode-change notification to word
 * its texts and to restart the IDE.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.application.ex.ApplicationManagerEx

/**
 * Picks the restart wording when the application can restart, and the shutdown wording otherwise.
 */
internal val restartDialogActionText: String
  get() = if (isRestartCapable) IdeBundle.message("ide.restart.action") else IdeBundle.message("ide.shutdown.action")

internal val fullProductName: String
  get() = ApplicationNamesInfo.getInstance().fullProductName

internal val isRestartCapable: Boolean
  get() = ApplicationManager.getApplication().isRestartCapable

internal fun restart() {
  // Passes true as the exit confirmation, since the caller has already asked the user in its own
  // dialog.
  ApplicationManagerEx.getApplicationEx().restart(true)
}
