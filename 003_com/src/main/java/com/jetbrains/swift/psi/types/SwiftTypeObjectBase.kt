/*
 * Base type object whose toString renders a debug type presentation.
 */
package com.jetbrains.swift.psi.types

abstract class SwiftTypeObjectBase: SwiftTypeObject {
  override fun toString(): String = SwiftDebugTypePresentationBuilder(false).build(this)
}
