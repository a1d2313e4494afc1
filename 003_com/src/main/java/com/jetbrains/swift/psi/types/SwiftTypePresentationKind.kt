/*
 * Bundles two flags that choose how a Swift type is shown as text, with three preset combinations
 * shared as constants.
 */
package com.jetbrains.swift.psi.types

data class SwiftTypePresentationKind @JvmOverloads constructor(val isCanonical: Boolean, val addContainingType: Boolean = false) {
  companion object {
    @JvmField val CANONICAL = SwiftTypePresentationKind(true)
    @JvmField val PRESENTABLE = SwiftTypePresentationKind(false)
    /**
     * Only preset that sets addContainingType.
     */
    @JvmField val PRESENTABLE_QUALIFIED = SwiftTypePresentationKind(false, true)
  }
}
