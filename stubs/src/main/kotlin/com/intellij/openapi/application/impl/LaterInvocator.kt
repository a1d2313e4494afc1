// Stand-in for the IDE platform: the queue of later invocations and modal dialogs (the host opens no dialogs).
package com.intellij.openapi.application.impl

object LaterInvocator {
  @JvmStatic fun forceLeaveAllModals() {}
}
