/*
 * Feeds the host's command loop a script that sets two values on the page, prints the page, then
 * exits, and expects the page text twice in the output. The sample project copy is deleted once
 * the run ends.
 */
package com.jetbrains.cidr.xcode.settings

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The Resolve Contexts settings page, made by its registered provider, through the host's `settings` command. */
class XCUnloadedResolveContextsPageTest {
  @Test
  fun `the page shows the loaded SDKs and architectures, takes new values and shows them again`() {
    val dir = Files.createTempDirectory("HelloXcode").toFile()
    File("../samples/HelloXcode").copyRecursively(dir)
    val bytes = ByteArrayOutputStream()
    try {
      // run takes the project folder as its argument and reads commands from the stream until
      // exit.
      Main.run(listOf(dir.path),
               "settings XCUnloadedResolveContexts sdks=device restrictArchs=false\nsettings XCUnloadedResolveContexts\nexit\n".byteInputStream(),
               PrintStream(bytes, true))
    }
    finally {
      dir.deleteRecursively()
    }
    val page = "sdks=device\nrestrictArchs=false\ndeviceArchs=Newest architecture\nhostArchs=Native architecture only\n"
    // substringAfter drops everything up to the start banner; deviceArchs and hostArchs are not
    // set by the script but are still listed.
    assertEquals(page + page, bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
