package com.jetbrains.cidr.xcode

import com.intellij.ui.mac.foundation.ID

/** What an [XPCServiceConnection] asks of its owner: the remote interface, and what to do after (dis)connecting. */
interface XPCServiceConnectionDelegate {
  fun getRemoteObjectInterface(): ID

  fun afterConnectAttempt()

  fun onDisconnect()
}
