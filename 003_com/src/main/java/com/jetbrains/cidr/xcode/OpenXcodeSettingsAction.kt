package com.jetbrains.cidr.xcode

/**
 * Lets the user choose the Xcode in use; without a settings screen in this host, it tells where the choice is
 * made (the `xcode.path` system property or `DEVELOPER_DIR`).
 */
object OpenXcodeSettingsAction : Action {
  override fun run() {
    XCLog.LOG.info("Select Xcode with -Dxcode.path=<Xcode.app> or DEVELOPER_DIR; now using ${XcodeBase.getInstance().basePath}")
  }

  override fun toString(): String = "OpenXcodeSettingsAction"
}
