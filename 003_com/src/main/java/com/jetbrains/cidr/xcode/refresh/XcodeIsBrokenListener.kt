/*
 * Message-bus contract for being told that the Xcode installation changed to a new version.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.util.messages.Topic
import com.jetbrains.cidr.xcode.XcodeInstallation

interface XcodeIsBrokenListener {

  fun xcodeIsBroken(newVersion: XcodeInstallation)

  companion object {
    val XCODE_IS_BROKEN_TOPIC = Topic("XcodeIsBrokenListener", XcodeIsBrokenListener::class.java)
  }
}
