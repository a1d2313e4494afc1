/*
 * A hash set of Swift types whose remove and contains calls pass straight through to the standard
 * HashSet behavior.
 */
package com.jetbrains.swift.psi.types

class SwiftTypeSet constructor(private val context: SwiftContext) : HashSet<SwiftType>() {

  override fun remove(element: SwiftType): Boolean {
    return super.remove(element)
  }

  override fun contains(element: SwiftType): Boolean {
    return super.contains(element)
  }
}
