// Stand-in for the IDE platform: access to the application's extended view.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.ApplicationManager

object ApplicationManagerEx {
  @JvmStatic fun getApplicationEx(): ApplicationEx = ApplicationManager.getApplication()
}
