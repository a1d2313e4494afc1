/*
 * Waiter for the loaded state: isInitialized actually reports XcodeMetaData.isLoaded, and the
 * subscription registers a listener that calls back on each workspaceLoaded event through a
 * connection parented to the given disposable.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.util.InitializationWaiter

internal class XcodeMetaDataLoadingWaiter(block: () -> Unit, project: Project)
  : InitializationWaiter<XcodeMetaData>(block, project) {
  override fun isInitialized(): Boolean = XcodeMetaData.isLoaded(project)

  override fun subscribeToInitialization(project: Project,
                                         parentDisposable: Disposable,
                                         callBack: () -> Unit) {
    XcodeProjectTrackers.subscribe(project.messageBus.connect(parentDisposable), object : XcodeProjectListener {
      // The callback fires whatever the value of workspaceChangedAfterLoading; the flag is ignored
      // here.
      override fun workspaceLoaded(workspaceChangedAfterLoading: Boolean) {
        callBack()
      }
    })
  }
}
