/*
 * Holds a pair of Swift access levels, one for reading and one for writing, and derives new pairs
 * from it without changing it. Promote methods combine levels with max and restrict methods
 * combine them with min. Each builds a fresh instance, so the constructor applies its
 * normalization again. When both levels match, the pair counts as having no custom setter, and the
 * modifier set then lists only the getter's modifiers.
 */
package com.jetbrains.swift.codeinsight.resolve.accesscontrol

import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import java.util.EnumSet

class SwiftAccessLevels(getter: SwiftAccessLevel, setter: SwiftAccessLevel?) {
  /**
   * A given setter lifts the getter through max, so the getter never ends up below the setter.
   */
  val getter: SwiftAccessLevel = setter?.let { getter.max(it) } ?: getter

  val setter: SwiftAccessLevel = setter ?: getter // Swift setter access cannot be more permissive than getter access
  val hasCustomSetter: Boolean
    get() = getter !== setter

  fun promote(other: SwiftAccessLevels): SwiftAccessLevels =
    SwiftAccessLevels(other.getter.max(getter), other.setter.max(setter))

  fun promote(accessModifiers: EnumSet<SwiftDeclarationSpecifiers>): SwiftAccessLevels {
    val getterLevel: SwiftAccessLevel = getAccessLevel(accessModifiers)?.max(getter) ?: getter
    val setterLevel: SwiftAccessLevel = getAccessLevelForSetter(accessModifiers)?.max(setter) ?: setter
    return SwiftAccessLevels(getterLevel, setterLevel)
  }

  fun promoteGetter(other: SwiftAccessLevels): SwiftAccessLevels = SwiftAccessLevels(other.getter.max(getter), setter)

  fun promoteSetter(other: SwiftAccessLevels): SwiftAccessLevels = withSetter(other.setter.max(setter))

  fun restrict(other: SwiftAccessLevels): SwiftAccessLevels = SwiftAccessLevels(other.getter.min(getter), other.setter.min(setter))

  fun restrict(max: SwiftAccessLevel): SwiftAccessLevels = SwiftAccessLevels(max.min(getter), max.min(setter))

  fun restrictSetter(other: SwiftAccessLevels): SwiftAccessLevels = restrictSetter(other.setter)

  private fun restrictSetter(other: SwiftAccessLevel): SwiftAccessLevels = withSetter(other.min(setter))

  fun withSetter(setter: SwiftAccessLevel): SwiftAccessLevels = SwiftAccessLevels(getter, setter)

  fun removeCustomSetter(): SwiftAccessLevels = SwiftAccessLevels(getter, null)

  val accessModifiers: EnumSet<SwiftDeclarationSpecifiers>
    get() {
      // The set is cloned so that adding the setter modifier does not change the getter's own set.
      val accessModifiers: EnumSet<SwiftDeclarationSpecifiers> = getter.accessModifiers.clone()
      if (getter !== setter) accessModifiers.add(setter.accessModifierForSetter)
      return accessModifiers
    }

  override fun equals(other: Any?): Boolean {
    return other is SwiftAccessLevels && getter == other.getter && setter == other.setter
  }

  override fun hashCode(): Int {
    // Ordinals combine as getter plus 31 times setter; a getter ordinal of 2 with a setter ordinal
    // of 1 gives 33.
    return getter.ordinal + 31 * setter.ordinal
  }
}
