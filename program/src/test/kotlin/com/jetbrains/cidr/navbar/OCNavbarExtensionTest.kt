/*
 * Copies the sample project and adds a header inside a Vendor/Foo.framework bundle. It runs the
 * host's navbar command on that header and on UIKit's header from an SDK in the stub Xcode
 * installation. Only lines starting with "navbar: " are kept. The expected bars leave out the
 * Headers folder and the .framework extension. For the SDK header, the SDK's name and version
 * replace everything above the framework.
 */
package com.jetbrains.cidr.navbar

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** The navigation bar of a header in a framework bundle (registered OCNavbarExtension): the framework, then its SDK. */
class OCNavbarExtensionTest {
  @Test
  fun `a framework's header shows the framework, an SDK's framework header the SDK - the Headers folder left out`() {
    val dir = Files.createTempDirectory("nav").toFile()
    try {
      File("../samples/HelloXcode").copyRecursively(dir)
      File(dir, "Vendor/Foo.framework/Headers").mkdirs()
      File(dir, "Vendor/Foo.framework/Headers/Foo.h").writeText("int foo(void);\n")
      // canonicalPath makes the SDK header path absolute, since the host runs with the copied
      // folder as its project.
      val sdkHeader = File("../stubs/target/xcode-installation/Contents/Developer/Platforms/iPhoneOS.platform/Developer/SDKs/" +
                           "iPhoneOS17.2.sdk/System/Library/Frameworks/UIKit.framework/Headers/UIKit.h").canonicalPath
      val bytes = ByteArrayOutputStream()
      Main.run(listOf(dir.toString()), "navbar Vendor/Foo.framework/Headers/Foo.h\nnavbar $sdkHeader\nexit\n".byteInputStream(),
               PrintStream(bytes, true))
      val lines = bytes.toString().lines().filter { it.startsWith("navbar: ") }
      assertEquals(listOf("navbar: ${dir.name} > Vendor > Foo > Foo.h", "navbar: iOS 17.2 > UIKit > UIKit.h"), lines)
    } finally {
      // The copy is deleted in finally, so a failed assertion still cleans up.
      dir.deleteRecursively()
    }
  }
}
