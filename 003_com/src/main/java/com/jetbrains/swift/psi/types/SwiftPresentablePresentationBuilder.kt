/*
 * Type presentation builder whose output is marked as not canonical.
 */
package com.jetbrains.swift.psi.types

open class SwiftPresentablePresentationBuilder : SwiftTypePresentationBuilder() {
  override val isCanonical: Boolean
    get() = false
}
