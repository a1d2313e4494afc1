/*
 * Holds a type's short name, the name of its collection element and a set of flags. The calculator
 * visitor fills these in, and the helper predicates read the flags. withDefaultArgument returns a
 * modified copy and leaves the receiver as it is.
 */
package com.jetbrains.swift.symbols.swiftoc.naming

import java.util.EnumSet
import java.util.EnumSet.copyOf
import java.util.EnumSet.noneOf

class OmissionTypeName(var name: String = "", var collectionElement: String = "",
                       var options: EnumSet<OmissionTypeFlags> = noneOf(OmissionTypeFlags::class.java)) {
  enum class OmissionTypeFlags {
    DefaultArgument,
    Boolean,
    Function,
  }

  /**
   * EnumSet.copyOf makes a new set, so adding or removing the flag here never changes the flags of
   * this instance.
   */
  fun withDefaultArgument(defaultArgument: Boolean = true): OmissionTypeName {
    val newOptions = copyOf(options)

    if (defaultArgument) {
      newOptions.add(OmissionTypeFlags.DefaultArgument)
    }
    else {
      newOptions.remove(OmissionTypeFlags.DefaultArgument)
    }

    return OmissionTypeName(name, collectionElement, newOptions)
  }

  fun hasDefaultArgument() = options.contains(OmissionTypeFlags.DefaultArgument)
  fun isBoolean() = options.contains(OmissionTypeFlags.Boolean)
  fun isFunction() = options.contains(OmissionTypeFlags.Function)
  /**
   * Only name is checked, so a value that has a collection element but no name still counts as
   * empty.
   */
  fun empty() = name.isEmpty()


  /**
   * Equality compares only name and collectionElement and ignores options, so two values that
   * differ only in their flags are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as OmissionTypeName

    if (name != other.name) return false
    if (collectionElement != other.collectionElement) return false
    return true
  }

  /**
   * Uses the same two fields as equals, so the equals/hashCode contract holds even though options
   * are ignored.
   */
  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + collectionElement.hashCode()
    return result
  }

  override fun toString() = "$name[$collectionElement], Options=$options)"
}
