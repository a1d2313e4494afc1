/*
 * Watches file-system events for bulk changes under an Xcode installation's base path. When it
 * finds them, it marks Xcode broken and broadcasts a freshly built installation. prepareChange
 * runs the check, and the returned applier runs after the change is applied and moves the work to
 * a pooled thread. There, setBroken comes before the publish, so later event batches fail the
 * not-broken test in isXcodeChanged and do not trigger again.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.AsyncFileListener.ChangeApplier
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeInstallation

class XcodeVfsChangeListener(installation: XcodeInstallation) : AsyncFileListener {
    /**
     * Captured once at construction; a later change to the installation's path does not update it.
     */
    private val myRoot: String

    init {
        myRoot = installation.basePath
    }

    override fun prepareChange(events: List<VFileEvent>): ChangeApplier? {
        return if (isXcodeChanged(events)) {
            object : ChangeApplier {
                override fun afterVfsChange() {
                    ApplicationManager.getApplication().executeOnPooledThread {
                        val xcode = Xcode.getInstance()
                        xcode.setBroken()
                        val newXcode = inferNewXcodeVersion()
                        ApplicationManager
                                .getApplication()
                                .messageBus
                                .syncPublisher(XcodeIsBrokenListener.XCODE_IS_BROKEN_TOPIC)
                                .xcodeIsBroken(newXcode)
                    }
                }
            }
        } else {
            // Null tells the file system there is no post-change work for this batch.
            null
        }
    }

    private fun isXcodeChanged(events: List<VFileEvent>): Boolean {
        // True only when Xcode is not already broken, more than THRESHOLD events fall under the
        // root by plain string-prefix match (for example 1001 with a threshold of 1000), and a
        // saved version exists. drop(THRESHOLD).any() tests "more than" without counting the whole
        // list.
        return !Xcode.getInstance().isBroken && events.asSequence()
                .filter { event: VFileEvent -> event.path.startsWith(myRoot) }
                .drop(THRESHOLD)
                .any() && XcodeVersionStorageService.getInstance().savedInstallationVersion != null
    }

    @RequiresBackgroundThread
    private fun inferNewXcodeVersion(): XcodeInstallation {
        val xcode = Xcode.getInstance()
        val newXcode = XcodeInstallation(xcode.baseFile)
        // These values are read and discarded, so whatever work their getters do happens here on
        // the background thread.
        newXcode.displayVersion
        newXcode.version
        newXcode.settings
        return newXcode
    }
}
