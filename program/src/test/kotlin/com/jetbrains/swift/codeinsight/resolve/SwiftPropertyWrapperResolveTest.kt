package com.jetbrains.swift.codeinsight.resolve

import com.intellij.idea.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** `resolve` and `type` of the property-wrapper storage `_name` and projection `$name`, as the host runs them: the file's
 *  local symbols offer the projection of a wrapped local variable (typed by the wrapper's `projectedValue`), a type's
 *  members the storage (typed by the wrapper) and projection of a wrapped property (both navigate to the property);
 *  a plain variable has neither. */
class SwiftPropertyWrapperResolveTest {
  @Test
  fun `the projection of a wrapped local variable and the storage and projection of a wrapped property, none of plain ones`() {
    val dir = Files.createTempDirectory("wrapper")
    Files.writeString(dir.resolve("main.swift"), "@propertyWrapper\nstruct Logged {\n    var wrappedValue: Int\n" +
                                                 "    var projectedValue: String { return \"log\" }\n}\n\nfunc run() {\n" +
                                                 "    @Logged var count: Int = 1\n    let plain = 2\n    print(\$count, \$plain, count + plain)\n}\n\n" +
                                                 "struct Box {\n    @Logged var level: Int = 1\n    func show() {\n" +
                                                 "        print(self._level, \$level, _plain)\n    }\n}\n")
    val bytes = ByteArrayOutputStream()
    Main.run(listOf(dir.toString()), ("resolve main.swift:10:11\ntype main.swift:10:11\nresolve main.swift:10:19\ntype main.swift:16:20\nresolve main.swift:16:20\ntype main.swift:16:28\n" +
             "resolve main.swift:16:28\nresolve main.swift:16:36\nexit\n").byteInputStream(),
             PrintStream(bytes, true))
    dir.toFile().deleteRecursively()
    assertEquals("main.swift:8:17 [139,144) count\n\$count: String\nunresolved\nself._level: Logged\nmain.swift:14:17 [245,250) level\n" +
                 "\$level: String\nmain.swift:14:17 [245,250) level\nunresolved\n",
                 bytes.toString().substringAfter("Type 'help' for the commands.\n"))
  }
}
