package com.jetbrains.swift.yaml

/**
 * A node of the small YAML subset [YParser] reads (API notes): a map, a list, a scalar value, or [YNull].
 */
sealed interface YItem

/** A mapping of keys to nodes, read lazily; a missing key gives [YNull]. */
interface YMap : YItem, Iterable<Pair<String, YItem>> {
  operator fun get(key: String): YItem
}

/** A sequence of nodes, read lazily. */
interface YList : YItem, Iterable<YItem> {
  operator fun get(i: Int): YItem

  val size: Int
}

/** A scalar: its text as written (quotes removed). */
interface YValue : YItem {
  val value: String
}
