package com.jetbrains.swift.codeinsight.attributes

import com.intellij.openapi.util.Version

class SwiftAttributeDescriptionSet private constructor(val attributes: Map<String, SwiftAttributeDescription>) {
  
  /**
   * On a duplicate name, the last description wins.
   */
  constructor(vararg attributes: SwiftAttributeDescription) : this(attributes.associateBy { it.name })
  
  /**
   * The right operand's description wins on a duplicate name.
   */
  operator fun plus(o: SwiftAttributeDescriptionSet): SwiftAttributeDescriptionSet =
    SwiftAttributeDescriptionSet(attributes + o.attributes)

  operator fun contains(name: String): Boolean = attributes[name] != null

  operator fun get(name: String): SwiftAttributeDescription? = attributes[name]

  /**
   * Whether the attribute takes the given argument text; false for an unknown attribute and for one that takes no
   * arguments.
   */
  fun isValid(name: String, argument: String): Boolean = attributes[name]?.arguments?.isValid(argument) ?: false

  /**
   * The first compiler version that knows the attribute; null when the name is unknown or no version is set.
   */
  fun minCompilerVersion(name: String): Version? = attributes[name]?.minCompilerVersion
}
