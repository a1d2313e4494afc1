package com.jetbrains.swift.completion

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.sourcekitd.Completion.CompletionItem
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind

internal inline fun <T> MutableMap<SourceKitSymbolKind, T>.putKeysWithValue(vararg keys: SourceKitSymbolKind, value: T) {
  for (key in keys) {
    put(key, value)
  }
}

/**
 * UNKNOWN is exempt because it is the fallback kind and never needs an entry.
 */
internal inline fun Set<SourceKitSymbolKind>.assertAllKindsArePresent() {
  val missingKinds = SourceKitSymbolKind.values()
    .filter { it != SourceKitSymbolKind.UNKNOWN && !contains(it) }

  assert(missingKinds.isEmpty()) { "Some kinds are missing: $missingKinds" }
}

/**
 * Only logs in unit test mode, so unknown kinds stay silent otherwise.
 */
internal inline fun CompletionItem.logUnknownKind() {
  if (ApplicationManager.getApplication().isUnitTestMode) {
    OCLog.LOG.warn("Unknown completion item kind: $kind (source text: $sourceText)")
  }
}

internal fun CompletionItem.hasOptionalChaining() = sourceText.hasOptionalChaining()

/**
 * A lone "?" does not count: at least one more character must follow, so "?.count" is true and "?"
 * is false.
 */
internal fun String.hasOptionalChaining() = this.startsWith('?') && length > 1

/**
 * "?.count" becomes "count" and "?count" becomes "count"; text not starting with "?" comes back
 * unchanged.
 */
internal fun String.withoutOptionalChaining(): String = if (getOrNull(1) == '.') {
  removePrefix("?.")
} else {
  removePrefix("?")
}

internal fun String.replacedVoid() = if (this == "Void") "()" else this
