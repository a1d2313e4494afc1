package com.jetbrains.swift.completion

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `complete` after a call or a function's name, as the host runs it: the registered trailing-closure contributor offers a
 *  closure for the last parameter of the called function when that parameter is a function, nothing when it is not. */
class SwiftTrailingClosureCompletionTest {
  @Test
  fun `a closure with the parameter's arguments after a call and after a name, none for a plain parameter`() {
    val dir = Files.createTempDirectory("trailing")
    Files.writeString(dir.resolve("a.swift"), "func perform(times: Int, action: (Int) -> String) {}\nfunc run(_ body: () -> Void) {}\n" +
                                              "func plain(x: Int) {}\n\nfunc test() {\n    perform(times: 2) \n    run \n    plain(x: 1) \n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "complete a.swift:6:23\ncomplete a.swift:7:9\ncomplete a.swift:8:17\nexit\n".byteInputStream(), PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("{ i in  }\n{  }\n", bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
