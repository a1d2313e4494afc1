/*
 * Helpers for SourceKit completion items: filling a map with one value for many keys, asserting
 * that a kind set covers every SourceKitSymbolKind except UNKNOWN, warning about unknown item
 * kinds only in unit-test mode, and detecting or removing a leading optional-chaining "?" or "?."
 * in source text.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.sourcekitd.Completion.CompletionItem
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind

internal inline fun <K, T> MutableMap<K, T>.putKeysWithValue(keys: Array<K>, value: T) {
  for (key in keys) {
    put(key, value)
  }
}

internal fun assertAllKindsArePresent(kinds: Set<SourceKitSymbolKind>) {
  val missingKinds = SourceKitSymbolKind.values()
    .filter { it != SourceKitSymbolKind.UNKNOWN && !kinds.contains(it) }

  assert(missingKinds.isEmpty()) { "Some kinds are missing: $missingKinds" }
}

internal fun logUnknownKind(item: CompletionItem) {
  if (ApplicationManager.getApplication().isUnitTestMode) {
    OCLog.LOG.warn("Unknown completion item kind: ${item.kind} (source text: ${item.sourceText})")
  }
}

internal fun CompletionItem.hasOptionalChaining() = sourceText.hasOptionalChaining()

/**
 * A lone "?" does not count; "?foo" and "?.foo" both do.
 */
internal fun String.hasOptionalChaining() = this.startsWith('?') && length > 1

/**
 * Index 1 decides which prefix to drop, so "?.count" and "?count" both become "count".
 */
internal fun String.withoutOptionalChaining(): String = if (getOrNull(1) == '.') {
  removePrefix("?.")
} else {
  removePrefix("?")
}

internal fun replacedVoid(text: String) = if (text == "Void") "()" else text
