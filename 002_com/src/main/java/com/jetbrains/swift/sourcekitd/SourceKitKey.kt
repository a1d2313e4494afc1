/*
 * Gives SourceKit response keys a name string and an expected value type, so results can be read
 * from a Dictionary without casting at each call site.
 */
package com.jetbrains.swift.sourcekitd

/**
 * The type parameter is only checked by the compiler, since at run time a lookup returns whatever
 * value is stored under name.
 */
class SourceKitKey<out T>(private val name: String) {

  companion object {
    val KEY_COLUMN = SourceKitKey<Long>("key.column")
    val KEY_DESCRIPTION = SourceKitKey<String>("key.description")
    val KEY_DIAGNOSTIC_STAGE = SourceKitKey<String>("key.diagnostic_stage")
    val KEY_DIAGNOSTICS = SourceKitKey<List<Dictionary>>("key.diagnostics")
    val KEY_FIXITS = SourceKitKey<List<Dictionary>>("key.fixits")
    val KEY_LENGTH = SourceKitKey<Long>("key.length")
    val KEY_LINE = SourceKitKey<Long>("key.line")
    val KEY_NOTIFICATION = SourceKitKey<String>("key.notification")
    val KEY_OFFSET = SourceKitKey<Long>("key.offset")
    val KEY_SEVERITY = SourceKitKey<String>("key.severity")
    val KEY_SOURCETEXT = SourceKitKey<String>("key.sourcetext")
  }

  /**
   * The cast is unchecked, so a value of the wrong type is caught only where the caller uses it; a
   * null dictionary or a missing key both give null.
   */
  @Suppress("UNCHECKED_CAST", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
  fun getSafe(dictionary: Dictionary?): T?
      = dictionary?.get(name) as T?

  fun get(dictionary: Dictionary): T
      = getSafe(dictionary)!!
}
