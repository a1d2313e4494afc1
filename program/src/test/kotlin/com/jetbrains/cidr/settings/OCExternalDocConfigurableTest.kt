/*
 * Drives the OCExternalDoc settings page through four settings commands in one host session and
 * compares the output after the help prompt. The page first shows WEB_BROWSER and then accepts
 * DASH. It rejects Safari with a printed IllegalArgumentException and still shows DASH afterwards.
 */
package com.jetbrains.cidr.settings

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** The External Documentation settings page through the host's `settings` command: its form's browser choice. */
class OCExternalDocConfigurableTest {
  @Test
  fun `the page shows the browser, takes another, refuses an unknown one and keeps the taken one`() {
    val dir = Files.createTempDirectory("externalDoc").toFile()
    val bytes = ByteArrayOutputStream()
    try {
      Main.run(listOf(dir.path),
               "settings OCExternalDoc\nsettings OCExternalDoc myBrowserCombo=DASH\nsettings OCExternalDoc myBrowserCombo=Safari\nsettings OCExternalDoc\nexit\n".byteInputStream(),
               PrintStream(bytes, true))
    }
    finally {
      // The output is already captured in bytes, so the folder can be deleted before the
      // comparison.
      dir.deleteRecursively()
    }
    assertEquals("myBrowserCombo=WEB_BROWSER\nmyBrowserCombo=DASH\nError: java.lang.IllegalArgumentException: no item Safari\nmyBrowserCombo=DASH\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
