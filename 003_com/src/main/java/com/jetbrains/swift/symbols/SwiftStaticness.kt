package com.jetbrains.swift.symbols

/**
 * Whether a member belongs to the type (static or class) or to its instances.
 */
enum class SwiftStaticness(val isStatic: Boolean) {
  NOT_APPLICABLE(false),
  NOT_STATIC(false),
  STATIC(true),
  CLASS(true);
}
