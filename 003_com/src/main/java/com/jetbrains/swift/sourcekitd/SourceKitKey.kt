/*
 * Typed keys for reading fields out of SourceKit responses, which arrive as string-keyed maps of
 * untyped values. Each key holds a field name and casts whatever is stored under it to its type
 * parameter.
 */
package com.jetbrains.swift.sourcekitd

class SourceKitKey<T : Any?>(private val name: String) {
  /**
   * Returns null when the map is null or lacks the name. The cast to T is unchecked because of
   * erasure, so a value of the wrong type is not caught here but later, where the caller uses it.
   */
  fun getSafe(map: Map<String, *>?): T? {
    return map?.get(name) as T
  }

  /**
   * For fields that must be present: throws NullPointerException when the field is missing or
   * null.
   */
  operator fun get(map: Map<String, *>): T {
    return getSafe(map)!!
  }

  companion object {
    /**
     * Each key below has a nullable type argument, so get's result is typed nullable even though
     * it is never null.
     */
    val KEY_COLUMN: SourceKitKey<Long?> = SourceKitKey<Long?>("key.column")
    val KEY_DESCRIPTION: SourceKitKey<String?> = SourceKitKey<String?>("key.description")
    val KEY_DIAGNOSTIC_STAGE: SourceKitKey<String?> = SourceKitKey<String?>("key.diagnostic_stage")
    val KEY_DIAGNOSTICS: SourceKitKey<List<Map<String, Any>>?> = SourceKitKey<List<Map<String, Any>>?>("key.diagnostics")
    val KEY_FIXITS: SourceKitKey<List<Map<String, Any>>?> = SourceKitKey<List<Map<String, Any>>?>("key.fixits")
    val KEY_LENGTH: SourceKitKey<Long?> = SourceKitKey<Long?>("key.length")
    val KEY_LINE: SourceKitKey<Long?> = SourceKitKey<Long?>("key.line")
    val KEY_NOTIFICATION: SourceKitKey<String?> = SourceKitKey<String?>("key.notification")
    val KEY_OFFSET: SourceKitKey<Long?> = SourceKitKey<Long?>("key.offset")
    val KEY_SEVERITY: SourceKitKey<String?> = SourceKitKey<String?>("key.severity")
    val KEY_SOURCETEXT: SourceKitKey<String?> = SourceKitKey<String?>("key.sourcetext")

    val KEY_FILEPATH: SourceKitKey<String?> = SourceKitKey<String?>("key.filepath")
    val KEY_MODULENAME: SourceKitKey<String?> = SourceKitKey<String?>("key.modulename")
    val KEY_USR: SourceKitKey<String?> = SourceKitKey<String?>("key.usr")
    val KEY_OVERRIDES: SourceKitKey<List<Map<String, Any>>?> = SourceKitKey<List<Map<String, Any>>?>("key.overrides")
    val KEY_GROUPNAME: SourceKitKey<String?> = SourceKitKey<String?>("key.groupname")
    val KEY_IS_SYSTEM: SourceKitKey<Boolean?> = SourceKitKey<Boolean?>("key.is_system")
    val KEY_MODULEGROUPS: SourceKitKey<List<Map<String, Any>>?> = SourceKitKey<List<Map<String, Any>>?>("key.modulegroups")
    val KEY_INTERNAL_DIAGNOSTIC: SourceKitKey<String?> = SourceKitKey<String?>("key.internal_diagnostic")
    val KEY_SECONDARY_SYMBOLS: SourceKitKey<List<Map<String, Any>>?> =
      SourceKitKey<List<Map<String, Any>>?>("key.secondary_symbols")

    val KEY_KIND: SourceKitKey<String?> = SourceKitKey<String?>("key.kind")
  }
}
