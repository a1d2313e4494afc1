/*
 * Publishes one xcodeIsBroken event on the application message bus with the current installation
 * and checks the single notification line the subscriber prints to System.out.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.idea.PluginRegistry
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeInstallation
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** When Xcode changes on disk, the registered listener of the Xcode-is-broken topic suggests a restart. */
class XcodeIsBrokenNotificationTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugin() {
      PluginRegistry.load()
    }
  }

  @Test
  fun `a changed Xcode is announced with the new installation's version and folder`() {
    val out = ByteArrayOutputStream()
    val old = System.out
    // The notification is printed to System.out, so output goes into a buffer with autoflush;
    // finally restores the stream even if publishing throws.
    System.setOut(PrintStream(out, true))
    try {
      // as the installation's file listener publishes it once Xcode's folder changed
      ApplicationManager.getApplication().messageBus.syncPublisher(XcodeIsBrokenListener.XCODE_IS_BROKEN_TOPIC)
        .xcodeIsBroken(XcodeInstallation(Xcode.getInstance().baseFile))
    }
    finally {
      System.setOut(old)
    }
    // The product name is read from ApplicationNamesInfo, so the expected text follows whatever
    // product the host reports.
    assertEquals("[INFORMATION] Xcode has changed: Xcode 15.2 (15C500b) at ${Xcode.getInstance().basePath} has changed on disk; " +
                 "${com.intellij.openapi.application.ApplicationNamesInfo.getInstance().fullProductName} needs a restart to work with it.\n",
                 out.toString())
  }
}
