package com.jetbrains.swift.codeinsight.attributes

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
}
