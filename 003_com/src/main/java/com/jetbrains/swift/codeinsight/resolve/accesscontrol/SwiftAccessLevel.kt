/*
 * Lists Swift access levels from narrowest to widest in declaration order, so comparisons, max and
 * min follow that order. Each level maps to its declaration specifier, and accessModifiers wraps
 * that specifier in a one-element EnumSet.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import java.util.EnumSet

enum class SwiftAccessLevel {
  PRIVATE,
  FILEPRIVATE,
  INTERNAL,
  PUBLIC,
  OPEN;

  /** The wider of the two levels. */
  fun max(other: SwiftAccessLevel): SwiftAccessLevel = if (this > other) this else other

  /** The narrower of the two levels. */
  fun min(other: SwiftAccessLevel): SwiftAccessLevel = if (this < other) this else other

  /**
   * Gives the lowercase name, for example "fileprivate", which matches the Swift keyword.
   */
  override fun toString(): String = name.lowercase()

  val accessModifier: SwiftDeclarationSpecifiers
    get() = when (this) {
      PRIVATE -> SwiftDeclarationSpecifiers.PRIVATE
      FILEPRIVATE -> SwiftDeclarationSpecifiers.FILEPRIVATE
      INTERNAL -> SwiftDeclarationSpecifiers.INTERNAL
      PUBLIC -> SwiftDeclarationSpecifiers.PUBLIC
      OPEN -> SwiftDeclarationSpecifiers.OPEN
    }

  /**
   * Setter specifiers go only up to PUBLIC, so asking for OPEN throws IllegalArgumentException.
   */
  val accessModifierForSetter: SwiftDeclarationSpecifiers
    get() = when (this) {
      PRIVATE -> SwiftDeclarationSpecifiers.PRIVATE_SET
      FILEPRIVATE -> SwiftDeclarationSpecifiers.FILEPRIVATE_SET
      INTERNAL -> SwiftDeclarationSpecifiers.INTERNAL_SET
      PUBLIC -> SwiftDeclarationSpecifiers.PUBLIC_SET
      else -> throw IllegalArgumentException()
    }

  val accessModifiers: EnumSet<SwiftDeclarationSpecifiers>
    get() = EnumSet.of(accessModifier)
}
