package com.jetbrains.cidr.xcode

import java.io.File

/**
 * Makes the Xcode at [xcodeApp] (an `Xcode.app` folder) the one in use.
 */
data class SwitchXcodeAction(val xcodeApp: File) : Action {
  override fun run() {
    XcodeBase.getInstance().installation = XcodeInstallation(xcodeApp)
  }
}
