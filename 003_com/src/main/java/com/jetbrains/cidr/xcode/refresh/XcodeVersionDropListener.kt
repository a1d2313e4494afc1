/*
 * On a broken-Xcode notification, clears the stored Xcode version and path on a pooled thread,
 * ignoring the installation passed in.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.xcode.XcodeInstallation

class XcodeVersionDropListener : XcodeIsBrokenListener {
    override fun xcodeIsBroken(newVersion: XcodeInstallation) {
        ApplicationManager.getApplication().executeOnPooledThread { XcodeVersionStorageService.getInstance().dropSavedVersion() }
    }
}
