package com.intellij.idea

import org.junit.jupiter.api.Assertions.assertEquals
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

/**
 * Runs the start on the folder with the typed input and gives what it printed; a good input logs no ERROR (e.g. no
 * module loaded on the dispatch thread or in a write action), which is asserted.
 */
fun runLoggingNoError(dir: Path, input: String): String {
  val bytes = ByteArrayOutputStream()
  val err = System.err
  val log = ByteArrayOutputStream()
  System.setErr(PrintStream(log, true))
  try { Main.run(listOf(dir.toString()), input.byteInputStream(), PrintStream(bytes, true)) }
  finally { System.setErr(err) }
  assertEquals(listOf<String>(), log.toString().lines().filter { it.startsWith("ERROR") }, log.toString())
  return bytes.toString()
}
