/*
 * Loads SF Symbols name lists from classpath text resources, one Symbols per release, each with
 * the minimum iOS/Catalyst, macOS, watchOS and tvOS versions it needs. It also offers lookup from
 * a symbol name to its release. The release list and the name index are both lazy, so resources
 * are read only on first use.
 */
package com.jetbrains.cidr.lang.completion

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ResourceUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.availability.SwiftAvailability
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly

@Suppress("unused")
object SFSymbols {
  /**
   * tvOS defaults to the iOS/Catalyst version, and every entry in symbols relies on that default.
   */
  class Symbols(@NonNls private val resource: String,
                private val iOSOrCatalyst: Version,
                private val macOS: Version,
                private val watchOS: Version,
                private val tvOS: Version = iOSOrCatalyst) {
    /**
     * Blank lines are dropped. A missing resource trips the assertion and leaves an empty array,
     * so that release has no names and zero icons.
     */
    private val lines = javaClass.classLoader.getResourceAsStream(resource)?.use {
      StringUtil.splitByLines(ResourceUtil.loadText(it), true)
    }.also {
      OCLog.LOG.assertTrue(it != null, "Missing $resource")
    } ?: emptyArray()

    val names get() = lines.asSequence()

    @NlsSafe
    fun name(index: Int) = lines[index]

    val iconCount get() = lines.size

    fun isAvailable(availability: SwiftAvailability) = availability.isAvailableOnApplePlatforms(iOSOrCatalyst, macOS, watchOS, tvOS)
  }

  private fun v(major: Int, minor: Int = 0) = Version(major, minor, 0)

  val symbols: List<Symbols> by lazy {
    listOf(
      Symbols("SFSymbols1.0.txt", v(13), v(11), v(6)),
      Symbols("SFSymbols2.0.txt", v(14), v(11), v(7)),
      Symbols("SFSymbols2.1.txt", v(14, 2), v(11), v(7, 1)),
      Symbols("SFSymbols2.2.txt", v(14, 5), v(11, 3), v(7, 4)),
      Symbols("SFSymbols3.0.txt", v(15), v(12), v(8)),
      Symbols("SFSymbols3.1.txt", v(15, 1), v(12), v(8, 1)),
      Symbols("SFSymbols3.2.txt", v(15, 2), v(12, 1), v(8, 3)),
      Symbols("SFSymbols3.3.txt", v(15, 4), v(12, 3), v(8, 5)),
      Symbols("SFSymbols4.0.txt", v(16), v(13), v(9))
    )
  }

  @TestOnly
  fun getIconCount() = symbols.sumOf { it.iconCount }

  /**
   * Lists are indexed in order and later entries overwrite earlier ones, so a name in both 1.0 and
   * 4.0 maps to 4.0.
   */
  private val map by lazy {
    LinkedHashMap<String, Symbols>().also { result ->
      for (symbols in symbols) {
        for (name in symbols.names) {
          result[name] = symbols
        }
      }
    }
  }

  /**
   * Returns null for a name that is in no list.
   */
  operator fun get(name: String) = map[name]
}
