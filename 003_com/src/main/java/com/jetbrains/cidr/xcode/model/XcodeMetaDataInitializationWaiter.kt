/*
 * Waiter for the initialized state: isInitialized asks XcodeMetaData about the project, and the
 * subscription registers an XcodeProjectListener that invokes the callback on workspaceOpened.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.util.InitializationWaiter

internal class XcodeMetaDataInitializationWaiter(block: () -> Unit, project: Project)
  : InitializationWaiter<XcodeMetaData>(block, project) {
  override fun isInitialized(): Boolean = XcodeMetaData.isInitialized(project)

  override fun subscribeToInitialization(project: Project,
                                         parentDisposable: Disposable,
                                         callBack: () -> Unit) {
    // The connection is parented to the given disposable, so disposing it also ends this
    // subscription.
    XcodeProjectTrackers.subscribe(project.messageBus.connect(parentDisposable), object : XcodeProjectListener {
      override fun workspaceOpened() {
        callBack()
      }
    })
  }
}
