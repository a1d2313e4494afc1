/*
 * Two Project extensions each hand a block to a waiter. One waiter checks
 * XcodeMetaData.isInitialized and listens for workspaceOpened; the other checks isLoaded and
 * listens for workspaceLoaded.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.plugin.AppCodeDisposableRoot

/**
 * When no disposable is given, the project's AppCodeDisposableRoot instance is used.
 */
fun Project.runWhenOrIfXcodeMetaDataIsInitialized(disposable: Disposable = AppCodeDisposableRoot.getInstance(this),
                                                  block: () -> Unit) {
  XcodeMetaDataInitializationWaiter(block, this)
    .waitForInitialization(disposable)
}

/**
 * Same as above, but keyed to the loaded state instead of the initialized one.
 */
fun Project.runWhenOrIfXcodeMetaDataIsLoaded(disposable: Disposable = AppCodeDisposableRoot.getInstance(this),
                                             block: () -> Unit) {
  XcodeMetaDataLoadingWaiter(block, this)
    .waitForInitialization(disposable)
}
