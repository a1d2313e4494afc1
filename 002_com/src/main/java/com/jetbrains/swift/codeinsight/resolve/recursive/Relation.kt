package com.jetbrains.swift.codeinsight.resolve.recursive

/**
 * Says how an equation compares its declaration with its actual type.
 */
enum class Relation {
  conforms, // relation between type and protocol
  equal,
  assignable // relation between types
}
