/*
 * Per-project service that keeps a flag for whether Swift support is on and checks whether any
 * registered provider allows it. The flag is set only through the internal enable and disable
 * methods.
 */
package com.jetbrains.swift

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service
class SwiftSupport(private val project: Project) {
  /**
   * Volatile, so a change made on one thread is seen by readers on others.
   */
  @Volatile private var isEnabled = false

  companion object {
    @JvmStatic
    fun getInstance(project: Project) = project.service<SwiftSupport>()
  }

  val isSwiftEnabled: Boolean get() = isEnabled

  /**
   * Recomputed on every read: it is true as soon as one provider returns true.
   */
  val isSwiftAllowed: Boolean get() = SwiftSupportProvider.EP_NAME.extensionList.any { it.isSwiftAllowed(project) }

  internal fun enableSwiftSupport() {
    isEnabled = true
  }

  internal fun disableSwiftSupport() {
    isEnabled = false
  }
}
