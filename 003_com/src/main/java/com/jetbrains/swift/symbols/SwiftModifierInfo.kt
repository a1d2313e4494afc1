/*
 * Holds a declaration's accessor and let modifiers, each mapped to its attributes, and interns
 * equal instances through one shared concurrent map. Equality and hashing depend only on that map,
 * so interning removes duplicates by content. Instances whose values are all the EMPTY attributes
 * are interned; instances carrying other attributes are returned as given.
 */
package com.jetbrains.swift.symbols

import java.util.Collections
import java.util.EnumMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class SwiftModifierInfo {
  enum class Modifier {
    GET,
    SET,
    DID_SET,
    WILL_SET,
    LET
  }

  /**
   * With the no-argument constructor this field stays uninitialized, and reading it throws until
   * it is assigned.
   */
  private lateinit var modifiers: Map<Modifier, SwiftAttributesInfo>

  /**
   * for serialization only
   */
  @Deprecated("for serialization only")
  constructor()

  constructor(modifiers: Map<Modifier, SwiftAttributesInfo>) {
    this.modifiers = modifiers
  }

  fun hasModifier(modifier: Modifier): Boolean {
    return modifiers.containsKey(modifier)
  }

  operator fun contains(key: Modifier) = hasModifier(key)

  operator fun get(key: Modifier): SwiftAttributesInfo? = modifiers[key]

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false

    other as SwiftModifierInfo

    return modifiers == other.modifiers
  }

  override fun hashCode(): Int {
    return modifiers.hashCode()
  }

  companion object {
    /**
     * Declared before the constants because their initializers already call forceIntern.
     */
    private val interner: ConcurrentMap<SwiftModifierInfo, SwiftModifierInfo> = ConcurrentHashMap()

    @JvmField
    val EMPTY = forceIntern(SwiftModifierInfo(emptyMap()))

    @JvmField
    val LET = createInterned(Modifier.LET)

    @JvmField
    val GET = createInterned(Modifier.GET)

    @JvmField
    val GET_SET = createInterned(Modifier.GET, Modifier.SET)

    private fun createInterned(vararg modifiers: Modifier): SwiftModifierInfo {
      return when (modifiers.size) {
        0 -> EMPTY
        1 -> forceIntern(
          SwiftModifierInfo(
            Collections.singletonMap(
              modifiers.single(),
              SwiftAttributesInfo.EMPTY
            )
          )
        )
        else -> forceIntern(
          SwiftModifierInfo(
            modifiers.associateWithTo(EnumMap(Modifier::class.java)) { SwiftAttributesInfo.EMPTY }
          )
        )
      }
    }

    @JvmStatic
    fun createInterned(modifiers: Map<Modifier, SwiftAttributesInfo>): SwiftModifierInfo {
      return when (modifiers.size) {
        0 -> EMPTY
        // A one-entry map is rebuilt as a singleton map. A larger map is stored as the caller
        // passed it.
        1 -> modifiers.entries.iterator().next().let { (key, value) ->
          intern(SwiftModifierInfo(Collections.singletonMap(key, value)))
        }
        else -> intern(SwiftModifierInfo(modifiers))
      }
    }

    fun intern(modifierInfo: SwiftModifierInfo): SwiftModifierInfo {
      // Checked by identity: a map like {GET to EMPTY} is interned, but any other attributes value
      // skips interning.
      return if (modifierInfo.modifiers.values.all { value -> value === SwiftAttributesInfo.EMPTY }) {
        forceIntern(modifierInfo)
      }
      else modifierInfo
    }

    private fun forceIntern(modifierInfo: SwiftModifierInfo): SwiftModifierInfo {
      // The read comes first to avoid a write. In a race, putIfAbsent returns the instance that
      // won, and the argument is returned only when it was newly stored.
      return interner[modifierInfo] ?: interner.putIfAbsent(modifierInfo, modifierInfo) ?: modifierInfo
    }
  }
}
