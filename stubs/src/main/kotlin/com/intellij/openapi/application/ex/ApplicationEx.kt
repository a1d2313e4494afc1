// Stand-in for the IDE platform: the application's extended view (write-action state).
package com.intellij.openapi.application.ex

interface ApplicationEx {
  /** True while a write action waits for running read actions to finish. */
  val isWriteActionPending: Boolean
}
