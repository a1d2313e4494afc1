package com.jetbrains.cidr.execution.symbolication

import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.idea.Main
import com.intellij.idea.ProjectImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Behind the paid-edition check: the stack-trace console filter links a crash report's frames to source places through
 * the native symbol lookup over the app's binary (the stand-in library reads it as a hand-made symbol map).
 */
class CrashReportSymbolicationTest {
  @Test
  fun `frames of the app's binary link to their places, a frame no binary knows gets no link`() {
    val dir = Files.createTempDirectory("crash")
    Main.run(listOf(dir.toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    val main = dir.resolve("Sources/main.m")
    val greeter = dir.resolve("Sources/Greeter.m")
    Files.createDirectories(main.parent)
    Files.writeString(main, "int main() {\n  return greet();\n}\n")
    Files.writeString(greeter, "@implementation Greeter\n- (void)greet:(id)name {}\n@end\n")
    val app = dir.resolve("Build/Greeter.app")
    Files.createDirectories(app)
    Files.writeString(app.resolve("Greeter"), """
      arch x86_64
      main 0 $main:1:1
      arch arm64
      main 0 $main:1:1
      main 40 $main:2:3
      -[Greeter greet:] 8 $greeter:2:1
      """.trimIndent())
    val lookup = NativeLibLookup(listOf(File(app.toString())), "arm64")
    val filter = OCStackTraceConsoleFilter(ProjectImpl(dir), lookup)
    val report = listOf(
      "Thread 0 Crashed:",
      "0   Greeter        0x0000000100003e10 -[Greeter greet:] + 12",
      "1   Greeter        0x0000000100003f2c main + 44",
      "2   libdyld.dylib  0x00007fff2036cf3d start + 1")
    var end = 0
    val links = report.map { line ->
      end += line.length + 1
      val result = filter.applyFilter(line + "\n", end)
      if (result == null) "$line: no link"
      else result.resultItems.joinToString { item ->
        val place = item.hyperlinkInfo as OpenFileHyperlinkInfo
        "${item.highlightStartOffset}-${item.highlightEndOffset} ${dir.relativize(place.virtualFile.toNioPath())}:${place.line}:${place.column}"
      }
    }
    lookup.dispose()
    assertEquals(listOf(
      "Thread 0 Crashed:: no link",
      "56-78 Sources/Greeter.m:1:0",
      "117-126 Sources/main.m:1:2",
      "2   libdyld.dylib  0x00007fff2036cf3d start + 1: no link"), links)
  }
}
