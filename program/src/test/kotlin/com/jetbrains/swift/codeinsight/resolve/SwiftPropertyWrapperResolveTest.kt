package com.jetbrains.swift.codeinsight.resolve

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `resolve` and `type` of a local variable's property-wrapper projection `$name`, as the host runs them: the file's
 *  local symbols offer the projection of a wrapped variable (typed by the wrapper's `projectedValue`), none of a plain one. */
class SwiftPropertyWrapperResolveTest {
  @Test
  fun `the projection of a wrapped local variable, and of a plain one`() {
    val dir = Files.createTempDirectory("wrapper")
    Files.writeString(dir.resolve("main.swift"), "@propertyWrapper\nstruct Logged {\n    var wrappedValue: Int\n" +
                                                 "    var projectedValue: String { return \"log\" }\n}\n\nfunc run() {\n" +
                                                 "    @Logged var count: Int = 1\n    let plain = 2\n    print(\$count, \$plain, count + plain)\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), "resolve main.swift:10:11\ntype main.swift:10:11\nresolve main.swift:10:19\nexit\n".byteInputStream(),
             PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("main.swift:8:17 [139,144) count\n\$count: String\nunresolved\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
