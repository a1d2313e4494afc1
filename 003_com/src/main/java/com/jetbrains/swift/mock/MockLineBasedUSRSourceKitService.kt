/*
 * Mock SourceKit service whose symbol resolution ignores the file name and arguments and answers
 * by line. It takes the whole line holding the offset and returns, in mapping order, the usr of
 * every pair whose prefix starts that line, or an empty list.
 */
package com.jetbrains.swift.mock

class MockLineBasedUSRSourceKitService(vararg mapping: Pair<String, String>) : MockSourceKitService() {
  val mapping: List<Pair<String, String>> = mapping.toList()

  override fun findUniversalSymbolResolution(fileName: String,
                                             fileText: String,
                                             offset: Int,
                                             args: List<String>): List<String> {
    val separators = setOf('\n')
    // Spans the full line around offset, newline excluded; e.g. text "ab\ncd" with offset 4 gives
    // start 3 and end 4+1, so "cd".
    val line = fileText.subSequence(edgeOfWord(fileText, offset - 1, -1, separators),
                                    edgeOfWord(fileText, offset, 1, separators) + 1)

    val usrs = mutableListOf<String>()

    for ((prefix, usr) in mapping) {
      if (line.startsWith(prefix)) {
        usrs.add(usr)
      }
    }

    return usrs
  }

  /**
   * Walks from offset in direction until a separator or the string edge, then steps back once,
   * returning the last index before the stop.
   */
  private fun edgeOfWord(string: String, offset: Int, direction: Int = 1, separators: Set<Char>): Int {
    var i = offset
    while (i >= 0 && i < string.length) {
      if (separators.contains(string[i])) break
      i += direction
    }
    return i - direction
  }
}
